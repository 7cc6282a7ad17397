/*
 * Moves SDK views into and out of containers, keeping each view in at most one parent as Android
 * requires.
 */
package net.ixvino.amsdk.impl.utils;

import android.view.View;
import android.view.ViewGroup;

public class AMViewMAnager {

	/**
	 * A view that sits in another parent is taken out of it first. toFront brings it over the
	 * container's other children.
	 */
	public static void addViewToContainer(View view, ViewGroup container, boolean toFront) {
		ViewGroup parent = (ViewGroup) view.getParent();
		// A view already in this container is not added again, which would throw. It can still be
		// brought to the front below.
		if (parent != container) {
			if (parent != null) {
				parent.removeView(view);
			}
			container.addView(view);
		}
		if (toFront) {
			view.bringToFront();
		}
	}

	public static void removeViewFromContainer(View view, ViewGroup container) {
		container.removeView(view);
	}

	public static void removeAllViewsFromContainer(ViewGroup container) {
		container.removeAllViews();
	}
}

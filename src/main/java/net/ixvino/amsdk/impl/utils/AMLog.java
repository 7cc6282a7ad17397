/*
 * Routes the SDK's log lines to android.util.Log, and adds a helper that logs how many children a
 * ViewGroup holds.
 */
package net.ixvino.amsdk.impl.utils;

import android.util.Log;
import android.view.ViewGroup;

import net.ixvino.amsdk.impl.constants.AMConstants;

/**
 * The SDK's logger over android.util.Log. Debug lines are written only while
 * AMConstants.IS_DEBUG is on; errors always are.
 */
public class AMLog {

	public static void d(String tag, String msg) {
		if (AMConstants.IS_DEBUG) {
			Log.d(tag, msg);
		}
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void e(String tag, String msg, Throwable throwable) {
		Log.e(tag, msg, throwable);
	}

	/**
	 * Goes through d, so it writes nothing while debug logging is off. The name labels the group,
	 * giving a line such as "frame has 2 children".
	 */
	public static void printViewGroupChildrenAmount(String tag, ViewGroup viewGroup, String name) {
		d(tag, name + " has " + viewGroup.getChildCount() + " children");
	}
}

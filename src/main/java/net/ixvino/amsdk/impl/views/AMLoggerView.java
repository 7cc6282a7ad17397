/*
 * A small text view in green on translucent black that grows by appending each event as its own
 * line. It carries the id event_log, so it can be found in the view tree.
 */
package net.ixvino.amsdk.impl.views;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import net.ixvino.amsdk.R;

/**
 * The on-screen event log: one line for each event it is given.
 */
public class AMLoggerView extends TextView {

	public AMLoggerView(Context context) {
		super(context);
		setId(R.id.event_log);
		setBackgroundColor(0x99000000);
		setTextColor(Color.GREEN);
		setTextSize(10);
	}

	public void printEventLog(String event) {
		append(event + "\n");
	}
}

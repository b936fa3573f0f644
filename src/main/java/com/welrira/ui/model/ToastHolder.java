/*
 * Holds toast state per holder: the current toast, the last message and when it was shown, all
 * tied to the application context.
 */
package com.welrira.ui.model;

import android.content.Context;
import android.widget.Toast;

final class ToastHolder {
	final Context context;
	Toast toast;
	String lastMessage;
	long lastShownTime;
	ToastHolder(Context context) {
		this.context = context.getApplicationContext();
	}
}

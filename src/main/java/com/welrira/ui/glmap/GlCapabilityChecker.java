/*
 * Checks the device's required OpenGL ES version and, only when it is below the minimum and a
 * tracker was given, sends one map-settings event.
 */
package com.welrira.ui.glmap;

import android.app.ActivityManager;
import android.content.Context;

import com.welrira.services.tracker.Action;
import com.welrira.services.tracker.Category;
import com.welrira.services.tracker.TrackerBuilder;
import com.welrira.ui.measure.Callback;

public final class GlCapabilityChecker implements Callback {

	private final Context context;
	private final TrackerBuilder tracker;

	public GlCapabilityChecker(Context context, TrackerBuilder tracker) {
		this.context = context;
		this.tracker = tracker;
	}

	@Override
	public final void run() {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// reqGlEsVersion packs the major version in the upper 16 bits and the minor in the lower
		// 16, so this value means 2.0.
		final int openGlMinimumVersion = 0x00020000;
		boolean openGlAvailable = activityManager.getDeviceConfigurationInfo().reqGlEsVersion >= openGlMinimumVersion;
		if (tracker != null && !openGlAvailable) {
			tracker.withCategory(Category.MAP_SETTINGS);
			tracker.withAction(Action.OPEN_GL_UNAVAILABLE);
			tracker.send();
		}
	}
}

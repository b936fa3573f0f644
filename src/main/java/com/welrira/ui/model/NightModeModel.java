/*
 * Holds the night-mode flag, which starts as true with the one-argument constructor, and lets
 * callers flip it; a light-manager event is sent with the stored context before observers are told
 * the new value.
 */
package com.welrira.ui.model;

import android.content.Context;

import com.welrira.light.BaseLightManager;

public final class NightModeModel extends InfoModel {
	public NightModeModel(Context context) {
		this(context, true);
	}

	public NightModeModel(Context context, boolean nightMode) {
		this.nightMode = nightMode;
		this.context = context;
	}

	public boolean nightMode;
	private final Context context;

	public final void toggle() {
		BaseLightManager.sendEvent(this.context);
		final boolean nightMode = !this.nightMode;
		if (this.nightMode != nightMode) {
			this.nightMode = nightMode;
			this.notifyObservers();
		}
	}

}

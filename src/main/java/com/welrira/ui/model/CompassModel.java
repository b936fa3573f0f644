/*
 * Holds compass state for CompassBinder: bearing, offset, north-up mode, and whether the compass
 * is shown, first read from MAP_SHOW_COMPASS. Each setter notifies observers only when the value
 * actually changes.
 */
package com.welrira.ui.model;

import android.content.Context;

import com.welrira.light.BaseLightManager;
import com.welrira.settings.DefaultSettingsStore;
import com.welrira.settings.RegistryKeys;

public final class CompassModel extends InfoModel {

    boolean showCompass;
	private final DefaultSettingsStore settings;
	float bearing;
	float offset;
	boolean northUp;
	private Context context;

	public CompassModel(Context context, DefaultSettingsStore settings) {
		this.settings = settings;
		this.showCompass = settings.getBoolean(RegistryKeys.MAP_SHOW_COMPASS);
		this.context = context;
	}

	public final void setBearing(float value) {
		if (bearing != value) {
			bearing = value;
			notifyObservers();
		}
	}

	public final void setOffset(float value) {
		if (offset != value) {
			offset = value;
			notifyObservers();
		}
	}

	public final void setNorthUp(boolean value) {
		if (northUp != value) {
			northUp = value;
			notifyObservers();
		}
	}

	public final void refreshCompass() {

		BaseLightManager.sendEvent(context);

		// Outside north-up mode, this copies the on-map compass setting into MAP_SHOW_COMPASS and
		// always notifies. In north-up mode, only the event is sent.
		if (!northUp) {
			showCompass = settings.getBoolean(RegistryKeys.MAP_SETTINGS_SHOW_ON_MAP_COMPASS);

			settings.putBoolean(RegistryKeys.MAP_SHOW_COMPASS, showCompass);
			notifyObservers();
		}
	}

}

/*
 * Keeps a user-entered parking level and spot both in memory and in the settings store. The
 * constructor reads the pair back from settings. Saving writes both keys and then the fields.
 * Clearing empties the fields and removes both keys. Title and subtitle report the level and spot
 * held in memory.
 */
package com.welrira.ui.navigator;

import com.welrira.settings.DefaultSettingsStore;
import com.welrira.settings.RegistryKeys;
import com.welrira.ui.navigator.listeners.NavigatorInfo;

import java.text.MessageFormat;

public final class ParkingLocationManager implements NavigatorInfo {
	private final DefaultSettingsStore settings;
	private String level = "";
	private String spot = "";

	public ParkingLocationManager(DefaultSettingsStore settings) {
		this.settings = settings;
		this.level = this.settings
				.getString(RegistryKeys.USER_ENTERED_PARKING_LOCATION_LEVEL);
		this.spot = this.settings
				.getString(RegistryKeys.USER_ENTERED_PARKING_LOCATION_SPOT);
	}

	@Override
	public final void saveParkingLocation(String level, String spot, SaveParkingLocationType type) {
		MessageFormat.format(
                "ParkingLocationManager onUserEnteredParkingLocation, level: {0}, spot: {1}",
                level, spot);
		// Both keys are written on every save, so a later instance reads this same pair back.
		this.settings.putString(
				RegistryKeys.USER_ENTERED_PARKING_LOCATION_LEVEL, level);
		this.settings.putString(RegistryKeys.USER_ENTERED_PARKING_LOCATION_SPOT,
				spot);
		this.level = level;
		this.spot = spot;
	}

	@Override
	public final void clearParkingLocation() {
		// Fields are emptied and the keys removed together, so neither this instance nor a new one
		// still shows the old location.
		this.level = "";
		this.spot = "";
		this.settings.remove(RegistryKeys.USER_ENTERED_PARKING_LOCATION_LEVEL);
		this.settings.remove(RegistryKeys.USER_ENTERED_PARKING_LOCATION_SPOT);
	}
	
	@Override
	public final String getTitle() {
		return level;
	}

	@Override
	public final String getSubtitle() {
		return spot;
	}
}

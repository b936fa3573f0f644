/*
 * Holds four feature settings: the flags liveTripsEnabled, myCtEnabled and
 * bluetoothAutostartEnabled, and a JSON string listing autostart devices. Each value is boxed, so
 * null stays apart from false. An instance can be built directly, left all null by the no-arg
 * constructor, or restored through fromStorage. toBag writes the values back under the same keys
 * the bag constructor reads.
 */
package com.welrira.net.protocol.objects;

import com.welrira.model.storage.BagHolder;
import com.welrira.model.storage.PropertyBag;
import com.welrira.model.storage.PropertyBag.PropertyBagProvider;

public final class FeatureSettings implements PropertyBagProvider {

	public final Boolean liveTripsEnabled;
	public final Boolean myCtEnabled;
	public final Boolean bluetoothAutostartEnabled;
	public final String bluetoothAutostartDevicesJson;


	public FeatureSettings() {
		this.liveTripsEnabled = null;
		this.myCtEnabled = null;
		this.bluetoothAutostartEnabled = null;
		this.bluetoothAutostartDevicesJson = null;
	}

	public FeatureSettings(Boolean liveTripsEnabled, Boolean myCtEnabled, Boolean bluetoothAutostartEnabled, String bluetoothAutostartDevicesJson) {
		this.liveTripsEnabled = liveTripsEnabled;
		this.myCtEnabled = myCtEnabled;
		this.bluetoothAutostartEnabled = bluetoothAutostartEnabled;
		this.bluetoothAutostartDevicesJson = bluetoothAutostartDevicesJson;
	}

	/**
	 * This constructor is private, so bags are read only through fromStorage. fromStorage answers
	 * a null holder with null instead of an all-null instance.
	 */
	private FeatureSettings(PropertyBag bag) {
		this.liveTripsEnabled = bag.getBoolean("live.trips.enabled");
		this.myCtEnabled = bag.getBoolean("my.ct.enabled");
		this.bluetoothAutostartEnabled = bag.getBoolean("bluetooth.autostart.enabled");
		// The device list stays a raw JSON string. It is neither parsed nor checked here, so its
		// format is left to whoever reads it.
		this.bluetoothAutostartDevicesJson = bag.getString("bluetooth.autostart.devices.json");
	}

	public static FeatureSettings fromStorage(BagHolder holder) {
		return holder != null ? new FeatureSettings(holder.getBag()) : null;
	}

	@Override
	public final PropertyBag toBag() {
		PropertyBag bag = new PropertyBag();

		bag.putObject("live.trips.enabled", this.liveTripsEnabled);
		bag.putObject("my.ct.enabled", this.myCtEnabled);
		bag.putObject("bluetooth.autostart.enabled", this.bluetoothAutostartEnabled);
		bag.putObject("bluetooth.autostart.devices.json", this.bluetoothAutostartDevicesJson);

		return bag;
	}
}

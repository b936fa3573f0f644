/*
 * Carries screen size, free and total memory, device identifiers, vendor, model, platform,
 * firmware and a mock-location flag. It writes them into a property bag under short keys such as
 * "scrw" and "scrh". Values come only from the constructor, and nothing here reads them back from
 * a bag.
 */
package com.welrira.net.protocol.objects;

import com.welrira.model.storage.PropertyBag;
import com.welrira.model.storage.PropertyBag.PropertyBagProvider;

public final class DeviceInfo implements PropertyBagProvider {

	private final int screenWidth;
	private final int screenHeight;
	private final String imei;
	private final String udid;
	private final String vendor;
	private final String model;
	private final String platform;
	private final String firmware;
	private final Boolean mockLocations;
	private final Long memFree;
	private final Long memTotal;

	public DeviceInfo(int screenWidth,
		int screenHeight,
		Long memFree,
		Long memTotal,
		String imei,
		String udid,
		String vendor,
		String model,
		String platform,
		String firmware,
		Boolean mockLocations) {
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
		this.imei = imei;
		this.udid = udid;
		this.vendor = vendor;
		this.model = model;
		this.platform = platform;
		this.firmware = firmware;
		this.mockLocations = mockLocations;
		this.memFree = memFree;
		this.memTotal = memTotal;
	}

	/**
	 * Ints and strings are always written. The ints use putInt and the strings use putObject, even
	 * when a string is null.
	 */
	@Override
	public final PropertyBag toBag() {
		PropertyBag bag = new PropertyBag();

		bag.putInt("scrw", screenWidth);
		bag.putInt("scrh", screenHeight);
		bag.putObject("imei", imei);
		bag.putObject("udid", udid);
		bag.putObject("vendor", vendor);
		bag.putObject("model", model);
		bag.putObject("platform", platform);
		bag.putObject("firmware", firmware);

		// The three boxed values are written only when set, so an unknown value leaves its key out
		// of the bag instead of reaching the typed put call. The same pattern covers mem.free and
		// mem.total below.
		if (mockLocations != null) {
			bag.putBoolean("mock.locations", mockLocations);
		}

		if (memFree != null) {
			bag.putLong("mem.free", memFree);
		}

		if (memTotal != null) {
			bag.putLong("mem.total", memTotal);
		}

		return bag;
	}

	/**
	 * Leaves out the two memory figures. It also labels udid, vendor and model as UDID, vendorName
	 * and modelName.
	 */
	@Override
	public final String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("DeviceInfo [");
		sb.append("screenWidth=").append(screenWidth);
		sb.append(", screenHeight=").append(screenHeight);
		sb.append(", imei=").append(imei);
		sb.append(", UDID=").append(udid);
		sb.append(", vendorName=").append(vendor);
		sb.append(", modelName=").append(model);
		sb.append(", platform=").append(platform);
		sb.append(", firmware=").append(firmware);
		sb.append(", mockLocations=").append(mockLocations);
		sb.append("]");

		return sb.toString();
	}
}

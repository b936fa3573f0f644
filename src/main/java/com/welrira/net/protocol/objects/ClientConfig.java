/*
 * Gathers the client's version, build, locale, audio settings, brand, device details and
 * identifier arrays, and writes them into a property bag under short keys such as "ver", "loc" and
 * "dev". It is built only from constructor arguments, and no constructor reads a bag. So the class
 * only writes toward the bag. Version, locale and brand are required; every other argument may be
 * null.
 */
package com.welrira.net.protocol.objects;

import com.welrira.model.storage.PropertyBag;
import com.welrira.model.storage.PropertyBag.PropertyBagProvider;

import java.util.Arrays;

public final class ClientConfig implements PropertyBagProvider {

	public final String version;
	private final String build;
	private final String locale;
	private final String audio;
	public final String audioQuality;
	private final String brand;
	private final Boolean betaMode;
	private final int deviceCode;
	private final DeviceInfo deviceInfo;
	private final Wp7Attributes wp7Attributes;
	private final String[] emailHashes;
	public final String variant;
	private final String[] imsi;

	public ClientConfig(String version,
						String build,
						String locale,
						String audio,
						String audioQuality,
						String brand,
						Boolean betaMode,
						String[] emailHashes,
						DeviceInfo deviceInfo,
						String variant,
						String[] imsi) {
		// Rejects a missing version, locale or brand with a bare NullPointerException. An
		// incomplete config therefore fails at construction, not later when toBag builds the bag.
		if (version == null || locale == null || brand == null) throw new NullPointerException();

		this.version = version;
		this.build = build;
		this.locale = locale;
		this.audio = audio;
		this.audioQuality = audioQuality;
		this.brand = brand;
		this.betaMode = betaMode;
		// The device code is not a parameter. Every instance carries this fixed value, and toBag
		// writes it with putInt under "dev".
		this.deviceCode = 917505;
		this.deviceInfo = deviceInfo;
		// No constructor argument sets these attributes, so every instance keeps them null.
		this.wp7Attributes = null;
		this.emailHashes = emailHashes;
		this.variant = variant;
		this.imsi = imsi;
	}

	@Override
	public final PropertyBag toBag() {
		PropertyBag bag = new PropertyBag();

		bag.putObject("ver", version);
		bag.putObject("build", build);
		bag.putObject("loc", locale);
		bag.putObject("audio", audio);
		bag.putObject("audio.quality", audioQuality);
		bag.putObject("brand", brand);
		bag.putInt("dev", deviceCode);
		bag.putObject("beta", betaMode);
		bag.putBag("devinfo", deviceInfo);
		bag.putBag("wp7.attrs", wp7Attributes);
		// The constructor keeps the caller's arrays by reference. Changes a caller makes to them
		// before toBag is called show up in what is written here.
		bag.putObject("eml.hsh", emailHashes);
		bag.putObject("variant", variant);
		bag.putObject("imsi", imsi);

		return bag;
	}

	@Override
	public final String toString() {
		// Email hashes are shown through Arrays.asList only after a null check, because asList
		// would throw on null. IMSI goes through Arrays.toString, which prints "null" for a null
		// array.
		return new StringBuffer("ClientConfig [version=")
				.append(version).append(", build=")
				.append(build).append(", locale=")
				.append(locale).append(", audio=")
				.append(audio).append(", audioQuality=")
				.append(audioQuality).append(", brand=")
				.append(brand).append(", betaMode=")
				.append(betaMode).append(", deviceCode=")
				.append(deviceCode).append(", deviceInfo=")
				.append(deviceInfo).append(", wp7Attributes=")
				.append(wp7Attributes).append(", email#=")
				.append(emailHashes == null ? null : Arrays.asList(this.emailHashes))
				.append(", variant=")
				.append(variant)
				.append(", imsi=")
				.append(Arrays.toString(imsi))
				.append("]").toString();
	}
}

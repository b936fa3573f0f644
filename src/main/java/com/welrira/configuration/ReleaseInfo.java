/*
 * Supplies fixed build identity values through AppInfo: an app name, a version string, a non-debug
 * flag, an endpoint string and a user agent.
 */
package com.welrira.configuration;

import com.welrira.services.core.providers.AppInfo;

/**
 * Provides app release info data.
 *
 */
public final class ReleaseInfo implements AppInfo {

	@Override
	public final String getAppName() {
		return "partner";
	}

	/**
	 * Returns information about build version.
	 *
	 * @return application version information
	 */
	@Override
	public final String getAppVersion() {
		return "201805081225:c7b37bc:282";
	}

	@Override
	public final Boolean isDebugBuild() {
		return false;
	}

	/**
	 * Returns a fixed comma-separated string of four endpoint addresses, the same on every device.
	 */
	@Override
	public final String getDeviceId() {
		return "http://or1.routing.example/Service/protocol/v3,http://or2.routing.example/Service/protocol/v3,socket://or1.routing.example:8191,socket://or2.routing.example:8191";
	}

	@Override
	public final String getUserAgent() {
		return "app-android-release-brands";
	}
}

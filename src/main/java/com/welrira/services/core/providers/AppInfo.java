/*
 * Supplies app name, version, debug flag, device id and user agent.
 */
package com.welrira.services.core.providers;

public interface AppInfo {
	String getAppName();
	String getAppVersion();
	Boolean isDebugBuild();
	String getDeviceId();
	String getUserAgent();

}

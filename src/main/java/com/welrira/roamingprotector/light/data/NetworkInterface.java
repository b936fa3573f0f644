/*
 * Sorts a connection into home mobile, roaming mobile, WiFi or UNKNOWN. fromType maps a
 * ConnectivityManager type plus a roaming flag, and any type other than mobile or WiFi becomes
 * UNKNOWN. isRoaming is true only for the value that RoamingSettings names as the roaming
 * interface.
 */
package com.welrira.roamingprotector.light.data;

import android.net.ConnectivityManager;

import com.welrira.roamingprotector.light.util.RoamingSettings;

public enum NetworkInterface {
	WIFI, MOBILE_HOME, MOBILE_ROAM, UNKNOWN;

	public static NetworkInterface fromType(int type, boolean isRoaming) {
		switch (type) {
		case ConnectivityManager.TYPE_MOBILE:
			return isRoaming ? MOBILE_ROAM : MOBILE_HOME;
		case ConnectivityManager.TYPE_WIFI:
			return WIFI;
		}
		return UNKNOWN;
	}

	public final boolean isRoaming() {
		return this == RoamingSettings.getRoamInterface();
	}
}

/*
 * Reads the roaming protector's notification switches through a new DefaultSettingsStore on each
 * call. It also fixes which NetworkInterface values count as home and roaming. THRESHOLDS lists
 * the byte boundaries that buildDataWarning checks before falling back to 10 MB steps.
 */
package com.welrira.roamingprotector.light.util;

import android.content.Context;
import android.os.Build;

import com.welrira.roamingprotector.light.data.NetworkInterface;
import com.welrira.settings.DefaultSettingsStore;
import com.welrira.settings.RegistryKeys;

public final class RoamingSettings {
	/**
	 * 1 MB and 5 MB, in bytes.
	 */
	public static final long[] THRESHOLDS = {1024 * 1024, 5 * 1024 * 1024};

	public static boolean isVibrationEnabled(Context context) {
		DefaultSettingsStore store = new DefaultSettingsStore(context);
		return store.getBoolean(RegistryKeys.ROAMING_PROTECTOR_NOTIFICATION_VIBRATION);
	}

	public static boolean isSoundEnabled(Context context) {
		DefaultSettingsStore store = new DefaultSettingsStore(context);
		return store.getBoolean(RegistryKeys.ROAMING_PROTECTOR_NOTIFICATION_SOUND);
	}
	
	public static boolean isSwitchEnabled(Context context) {
		DefaultSettingsStore store = new DefaultSettingsStore(context);
		return store.getBoolean(RegistryKeys.ROAMING_PROTECTOR_NOTIFICATION_SWITCH);
	}

	public static NetworkInterface getHomeInterface() {
		return NetworkInterface.MOBILE_HOME;
	}

	/**
	 * NetworkInterface.isRoaming and UidTraffic.getRoamBytes both depend on this choice.
	 */
	public static NetworkInterface getRoamInterface() {
		return NetworkInterface.MOBILE_ROAM;
	}
	
	/**
	 * Always true on API 26 or later, and always false below API 21. Only on API 21 to 25 does the
	 * stored preference decide.
	 */
	public static boolean isSimpleRoamingProtector(Context context) {
		final DefaultSettingsStore store = new DefaultSettingsStore(context);
		
		if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			return true;
		if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			return store.getBoolean(RegistryKeys.IS_SIMPLE_ROAMING_PROTECTOR);
		else		
			return false;
	}
}

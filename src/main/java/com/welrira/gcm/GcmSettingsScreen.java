/*
 * Maps a settings-screen key from a server notification to the settings fragment and legacy
 * activity that show that screen. fromKey matches keys case-insensitively and falls back to MAIN
 * for blank or unknown keys. hasExtraKey tells which extra parameter names a screen accepts.
 * NotificationBuilder resolves a screen for each notification, and action type 7 passes it to
 * SettingsPreferenceActivity.createIntent.
 */
package com.welrira.gcm;

import com.welrira.ui.activity.menus.settings.preference.fragment.AutostartDetailsFragment;
import com.welrira.ui.activity.menus.settings.preference.fragment.DisplaySettingsDetailsFragment;
import com.welrira.ui.activity.menus.settings.preference.fragment.InternetConnectionDetailsFragment;
import com.welrira.ui.activity.menus.settings.preference.fragment.MapSettingsDetailsFragment;
import com.welrira.ui.activity.menus.settings.preference.fragment.RouteSettingsDetailsFragment;
import com.welrira.ui.activity.menus.settings.preference.fragment.SoundSettingsDetailsFragment;
import com.welrira.ui.activity.menus.settings.preference.legacy.LegacyAutostartSettingsPreferenceActivity;
import com.welrira.ui.activity.menus.settings.preference.legacy.LegacyDisplaySettingsPreferenceActivity;
import com.welrira.ui.activity.menus.settings.preference.legacy.LegacyInternetConnectionSettingsPreferenceActivity;
import com.welrira.ui.activity.menus.settings.preference.legacy.LegacyMapSettingsPreferenceActivity;
import com.welrira.ui.activity.menus.settings.preference.legacy.LegacyRouteSettingsPreferenceActivity;
import com.welrira.ui.activity.menus.settings.preference.legacy.LegacySettingsPreferenceActivity;
import com.welrira.ui.activity.menus.settings.preference.legacy.LegacySoundSettingsPreferenceActivity;
import com.welrira.utils.Formatter;

import java.util.Arrays;
import java.util.List;

public enum GcmSettingsScreen {

	NETWORK_SETTINGS("network_settings", InternetConnectionDetailsFragment.class, LegacyInternetConnectionSettingsPreferenceActivity.class),
	AUTOSTART("autostart", AutostartDetailsFragment.class, LegacyAutostartSettingsPreferenceActivity.class),
	/**
	 * SOUNDS_SETTINGS and ROUTE_SETTINGS are the only entries with an extra key; the rest get an
	 * empty list from the empty varargs.
	 */
	SOUNDS_SETTINGS("sounds_settings", SoundSettingsDetailsFragment.class, LegacySoundSettingsPreferenceActivity.class, "warning.types.param"),
	SCREEN_SETTINGS("screen_settings", DisplaySettingsDetailsFragment.class, LegacyDisplaySettingsPreferenceActivity.class),
	MAP_SETTINGS("map_settings", MapSettingsDetailsFragment.class, LegacyMapSettingsPreferenceActivity.class),
	ROUTE_SETTINGS("route_settings", RouteSettingsDetailsFragment.class, LegacyRouteSettingsPreferenceActivity.class, "param.route_types"),
	/**
	 * MAIN has no fragment, so its fragmentClass is null. Its empty key can never be matched,
	 * because fromKey rejects blank keys first.
	 */
	MAIN("", null, LegacySettingsPreferenceActivity.class);

	private final String key;
	private final List<String> extraKeys;
	public final Class<?> fragmentClass;
	public final Class<?> activityClass;

	private GcmSettingsScreen(String key, Class<?> fragmentClass, Class<?> activityClass, String... extraKeys) {
		this.key = key;
		this.fragmentClass = fragmentClass;
		this.activityClass = activityClass;
		// Arrays.asList wraps the varargs array in a fixed-size list.
		this.extraKeys = Arrays.asList(extraKeys);
	}

	/**
	 * Example: "Route_Settings" returns ROUTE_SETTINGS, while null or "foo" falls through to MAIN.
	 */
	public static GcmSettingsScreen fromKey(String key) {
		if (Formatter.isNotBlank(key)) {
			for (GcmSettingsScreen screen : values()) {
				if (screen.key.equalsIgnoreCase(key)) {
					return screen;
				}
			}
		}

		return MAIN;
	}

	/**
	 * Exact, case-sensitive list lookup, unlike the case-insensitive match in fromKey.
	 */
	public final boolean hasExtraKey(String key) {
		return extraKeys.contains(key);
	}
}

/*
 * Copies values from a legacy map of string keys to string values into DefaultSettingsStore.
 * ENTRIES pairs each legacy key with a RegistryKeys target and a KeyType. migrate indexes ENTRIES
 * by legacy key, skips keys that are not listed, and converts each value according to its type;
 * TO_CHANGE rows get a conversion chosen per target key. A merged flag is written before anything
 * is copied, and migrate returns early when store.hasMergedFlag() reports it.
 */
package com.welrira.legacy;

import android.content.Context;

import com.pellevio.fpmath.FixedPoint;
import com.welrira.settings.DefaultSettingsStore;
import com.welrira.settings.RegistryKeys;

import java.util.HashMap;
import java.util.Map;

/**
 * Utility class which allows old RegistryKeys keys to be
 * translated to the new format.
 */
final class LegacyRegistryKeys {
	
	/**
	 * Says how a legacy string value is converted; for TO_CHANGE, migrate's inner switch picks the
	 * conversion from the target key.
	 */
	enum KeyType {
		BOOLEAN, INTEGER, FLOAT, STRING, TO_CHANGE
	}
	
	/**
	 * One mapping row: the legacy key string, the value type and the destination key.
	 */
	private static final class RegistryEntry {
		final String key;
		final KeyType type;
		final RegistryKeys registryKey;
		
		private RegistryEntry(final KeyType type, final RegistryKeys registryKey, final String key) {
			this.key = key;
			this.type = type;
			this.registryKey = registryKey;
		}
	}
	
	/**
	 * Legacy keys must be unique, because a duplicate replaces the earlier row in migrate's lookup
	 * map; a legacy key missing from this table is dropped during migration.
	 */
	private static final RegistryEntry[] ENTRIES = {
    new RegistryEntry(KeyType.INTEGER, RegistryKeys.PARKING_PAYMENT_HINT, "parking_payment.count.1"),
		new RegistryEntry(KeyType.TO_CHANGE, RegistryKeys.BACKLIGHT_BRIGHTNESS_TYPE, "user.backlight_brightness_type"),
		new RegistryEntry(KeyType.BOOLEAN, RegistryKeys.BACKLIGHT_BRIGHTNESS_SMART, "user.backlight_brightness_smart"),
		new RegistryEntry(KeyType.BOOLEAN, RegistryKeys.BACKLIGHT_BRIGHTNESS_CHARGER, "user.backlight_brightness_charger"),
		new RegistryEntry(KeyType.TO_CHANGE, RegistryKeys.BACKLIGHT_BRIGHTNESS_DAY, "user.backlight_brightness_day"),
		new RegistryEntry(KeyType.TO_CHANGE, RegistryKeys.BACKLIGHT_BRIGHTNESS_NIGHT, "user.backlight_brightness_night"),
		new RegistryEntry(KeyType.TO_CHANGE, RegistryKeys.FREQUENT_SOUND_OPTION_FROM_8_2, "user.sound_frequency_option_8_2"),
		new RegistryEntry(KeyType.BOOLEAN, RegistryKeys.AUTOREROUTING_ENABLED, "user.autorerouting_enabled"),
		new RegistryEntry(KeyType.BOOLEAN, RegistryKeys.EUROPEAN_AUTOREROUTING_ENABLED, "user.european_autorerouting_enabled"),
		new RegistryEntry(KeyType.BOOLEAN, RegistryKeys._3D_VIEW, "user.3d_view"),
		new RegistryEntry(KeyType.BOOLEAN, RegistryKeys.POSITION_SENDING, "user.position_sending"),
		new RegistryEntry(KeyType.BOOLEAN, RegistryKeys.DAY_NIGHT_SWITCHING, "user.day_night_switching"),
		new RegistryEntry(KeyType.BOOLEAN, RegistryKeys.AUTO_UPDATE, "user.auto.update"),
		new RegistryEntry(KeyType.BOOLEAN, RegistryKeys.AUTO_ZOOM, "map.auto.zoom"),

		new RegistryEntry(KeyType.TO_CHANGE, RegistryKeys.SOUND_AUTO_VOLUME, "sound.auto_volume"),
		new RegistryEntry(KeyType.TO_CHANGE, RegistryKeys.SOUND_AUTO_VOLUME_THRESHOLD, "sound.auto_volume.threshold"),

		new RegistryEntry(KeyType.STRING, RegistryKeys.SETTINGS_TRIP_TYPE, "trip_type"),
		
		new RegistryEntry(KeyType.INTEGER, RegistryKeys.MAP_ZOOM_LEVEL, "map.zoom.level"),
		new RegistryEntry(KeyType.BOOLEAN, RegistryKeys.NIGHT_VISION, "mapview.nightvision.1"),
		
		new RegistryEntry(KeyType.STRING, RegistryKeys.REGISTRATION_EMAIL, "registration.email"),
		new RegistryEntry(KeyType.STRING, RegistryKeys.STORED_EMAIL, "stored.email"),
		new RegistryEntry(KeyType.BOOLEAN, RegistryKeys.MARKETING_ACK, "marketing.ack"),
		new RegistryEntry(KeyType.BOOLEAN, RegistryKeys.SOUND_ADD_TURN_SOUND, "sound.add_turn_sound"),
		new RegistryEntry(KeyType.BOOLEAN, RegistryKeys.MAP_SHOW_MY_POINTS, "map.show.my_points"),
		new RegistryEntry(KeyType.BOOLEAN, RegistryKeys.MAP_SHOW_COMPASS, "map.show.compass"),

    new RegistryEntry(KeyType.FLOAT, RegistryKeys.FUEL_CONSUMPTION_MIN, "fuel.consumption.min"),
    new RegistryEntry(KeyType.FLOAT, RegistryKeys.FUEL_CONSUMPTION_MAX, "fuel.consumption.max"),
    new RegistryEntry(KeyType.FLOAT, RegistryKeys.FUEL_CONSUMPTION_HWS, "fuel.consumption.hws"),
    new RegistryEntry(KeyType.TO_CHANGE, RegistryKeys.SPEED_LIMIT_WARNING_LEVEL, "speed.limit.warning.level"),
    new RegistryEntry(KeyType.INTEGER, RegistryKeys.VOICE_COST_PROMPT_COUNTER, "voice.cost.prompt.counter"),
    new RegistryEntry(KeyType.BOOLEAN, RegistryKeys.TRIP_SURROUNDINGS_ABROAD, "trip_surroundings_abroad"),
    new RegistryEntry(KeyType.STRING, RegistryKeys.SSO_TOKEN, "sso.token"),
    new RegistryEntry(KeyType.BOOLEAN, RegistryKeys.RADAR_CONFIRMATION_ENABLED, "radar.confirmation.enabled"),
    new RegistryEntry(KeyType.BOOLEAN, RegistryKeys.VERBOSE_BUILDINGS, "verbose.buildings"),
    new RegistryEntry(KeyType.BOOLEAN, RegistryKeys.WEBTRIP_ALLOWED, "webtrips.allow"),
		new RegistryEntry(KeyType.BOOLEAN, RegistryKeys.ROUTE_SETTING_DIALOG_ALLOW, "route.setting.dialog.allow")
	};
	
	static void migrate(final Context context, final Map<String, String> legacyMap) {
		// With a null map nothing is written, not even the merged flag, so a later call that does
		// have a map can still migrate.
		if (legacyMap == null) {
			return;
		}
		final DefaultSettingsStore store = new DefaultSettingsStore(context);
		
		// Merging is a one-time operation.
		if (store.hasMergedFlag()) {
			return;
		}
		
		// This is to make sure that we never merge this again.
		store.putRawBoolean("com.pellevio.settings.MERGED.1", true);
		

		// The lookup map is rebuilt from ENTRIES on each call.
		final Map<String, RegistryEntry> keysMap = new HashMap<String, LegacyRegistryKeys.RegistryEntry>();
		
		for (final RegistryEntry registryEntry : ENTRIES) {
			keysMap.put(registryEntry.key, registryEntry);
		}
		
		for (final Map.Entry<String, String> entry : legacyMap.entrySet()) {
			final RegistryEntry registryEntry = keysMap.get(entry.getKey());
			if (registryEntry == null) {
				continue;
			}
			switch (registryEntry.type) {
				case BOOLEAN:
					// Only the exact string "1" maps to true; "true", "0", null or any other value
					// stores false.
					store.putBoolean(registryEntry.registryKey, "1".equals(entry.getValue()));
					break;
				case FLOAT:
					// FLOAT values arrive as fixed-point longs in decimal text; they are parsed
					// with parseLong and converted by FixedPoint.fptod, then narrowed to float.
					store.putFloat(registryEntry.registryKey, (float) FixedPoint.fptod(Long.parseLong(entry.getValue())));
					break;
				case INTEGER:
					// INTEGER values must be decimal int text: "12" stores 12, while "12.5" or an
					// out-of-range value throws NumberFormatException out of migrate.
					store.putInt(registryEntry.registryKey, Integer.parseInt(entry.getValue()));
					break;
				case STRING:
					// STRING values are copied as they are.
					store.putString(registryEntry.registryKey, entry.getValue());
					break;
				case TO_CHANGE:
					if (registryEntry != null) {
						switch(registryEntry.registryKey) {
							case BACKLIGHT_BRIGHTNESS_DAY:
							case BACKLIGHT_BRIGHTNESS_NIGHT:
								// Brightness day and night values are plain decimal float text,
								// unlike FLOAT rows, so parseFloat is applied directly; for
								// example "0.5" stores 0.5f.
								store.putFloat(registryEntry.registryKey, Float.parseFloat(entry.getValue()));
								break;
							case BACKLIGHT_BRIGHTNESS_TYPE:
								// "SYSTEM" stores false and any other string stores true; a null
								// value throws NullPointerException here.
								store.putBoolean(registryEntry.registryKey, !entry.getValue().equals("SYSTEM"));
								break;
							case FREQUENT_SOUND_OPTION_FROM_8_2:
							case SOUND_AUTO_VOLUME:
							case SOUND_AUTO_VOLUME_THRESHOLD:
							case SPEED_LIMIT_WARNING_LEVEL:
								// These values keep their text, and String.valueOf turns a null
								// value into the string "null".
								store.putString(registryEntry.registryKey, String.valueOf(entry.getValue()));
								break;
							// A TO_CHANGE row whose key has no case above is skipped without
							// notice, so a new TO_CHANGE row needs a matching case; every current
							// TO_CHANGE row in ENTRIES has one.
							default:
								break;
						}
					}
					break;
			}
		}
	}
}

/*
 * Enumerates the settings kept in the default preferences file. Each constant wraps one resource
 * id that has two roles: its resource entry name, looked up at runtime through Resources, is the
 * real preference key, and its resource value is the default SettingsStore returns when nothing is
 * stored. fromName does the reverse mapping by scanning every constant for a matching entry name,
 * which turns the raw key string of a change callback back into a constant. The key comes from the
 * resource name, so renaming a resource moves the value and renaming a constant does not.
 */
package com.welrira.settings;

import android.content.Context;
import android.content.res.Resources;

import com.welrira.Orange.R;

public enum RegistryKeys implements RegistryKey {

    /**
     * Integer resources supply the defaults for getInt, getLong and getFloat, which all read their
     * fallback through Resources.getInteger.
     */
    LAST_KNOWN_LOCATION(R.integer.pref_last_known_location),
    PARKING_PAYMENT_HINT(R.integer.pref_parking_payment_hint_show_count),
    CB_RADIO_HINT(R.integer.pref_cb_hint_show_count),

    HUD_HINT(R.integer.pref_hud_hint_show_count),

    /* Brightness type selected by user */
    BACKLIGHT_BRIGHTNESS_TYPE(R.bool.pref_backlight_brightness_type),

    /* Chosen brightness values */
    BACKLIGHT_BRIGHTNESS_SMART(R.bool.pref_backlight_brightness_smart),
    BACKLIGHT_BRIGHTNESS_CHARGER(R.bool.pref_backlight_brightness_charger),

    /* Day and night brightness counters */
    BACKLIGHT_BRIGHTNESS_DAY(R.integer.pref_backlight_brightness_day),
    BACKLIGHT_BRIGHTNESS_NIGHT(R.integer.pref_backlight_brightness_night),

    /**
     * The default is a string resource. Numeric text here can be read through getIntFromString,
     * which parses it with Integer.parseInt.
     */
    FREQUENT_SOUND_OPTION_FROM_8_2(R.string.pref_voice_messages_frequency),

    /**
     * Boolean resources like these are read by getBoolean, with Resources.getBoolean supplying the
     * fallback.
     */
    AUTOREROUTING_ENABLED(R.bool.pref_autorerouting_enabled),
    EUROPEAN_AUTOREROUTING_ENABLED(R.bool.pref_european_autorerouting_enabled),
    /**
     * Deprecated constants stay in values(), so fromName still resolves their keys and change
     * listeners are still notified for them.
     */
    @Deprecated FORCE_SPEAKERPHONE_ON(R.bool.pref_force_speakerphone_on),
    _3D_VIEW(R.bool.pref_3d_view),
    @Deprecated POSITION_SENDING(R.bool.pref_position_sending),

    DAY_NIGHT_SWITCHING(R.bool.pref_day_night_switching),
    AUTO_UPDATE(R.bool.pref_auto_update),
    NEW_VERSION_URL(R.string.pref_update_info),
    NEW_VERSION_MESSAGE(R.string.pref_message_update_info),
    ROAMING_GPRS_(R.string.pref_roaming_gprs),
    AUTO_ZOOM(R.bool.pref_map_auto_zoom),
    SOUND_AUTO_VOLUME(R.string.pref_sound_auto_volume),
    SOUND_AUTO_VOLUME_THRESHOLD(R.string.pref_sound_auto_volume_threshold),

    SOUND_SAMPLE_SELECTED_RS(R.string.pref_sound_code_name),

    SERVERS_LIST_KEY(R.string.pref_servers_list),
    /* Base address that takes the place of the fixed web hosts (AppConstants.webAddress) */
    WEB_HOSTS_URL(R.string.pref_web_hosts_url),

    MAP_ZOOM_LEVEL(R.integer.pref_map_zoom_level),
    MAP_ZOOM_AUTO_VALUE(R.integer.pref_map_zoom_auto_value),
    MAP_ZOOM_EXPLICIT_VALUE(R.integer.pref_map_zoom_explicit_value),

    /**
     * The key on disk is pref_mapview_nightvision_1, the entry name, not NIGHT_VISION. The
     * constant can be renamed freely, but changing the resource name leaves existing stored values
     * behind under the old key.
     */
    NIGHT_VISION(R.bool.pref_mapview_nightvision_1),
    REGISTRATION_EMAIL(R.string.pref_registration_email), 
    STORED_EMAIL(R.string.pref_stored_email),
    MARKETING_ACK(R.bool.pref_marketing_ack),
    SOUND_ADD_TURN_SOUND(R.bool.pref_sound_add_turn_sound),
    MAP_SHOW_MY_POINTS(R.bool.pref_map_show_my_points),

    MAP_SHOW_COMPASS(R.bool.pref_map_show_compass),

    FUEL_CONSUMPTION_MIN(R.integer.pref_fuel_consumption_min),
    FUEL_CONSUMPTION_MAX(R.integer.pref_fuel_consumption_max),
    FUEL_CONSUMPTION_HWS(R.integer.pref_fuel_consumption_hws),

    SPEED_LIMIT_WARNING_LEVEL(R.integer.pref_speed_limit_warning_level),

    VOICE_COST_PROMPT_COUNTER(R.integer.pref_voice_cost_prompt_counter),
    TRIP_SURROUNDINGS_ABROAD(R.bool.pref_trip_surroundings_abroad),

    LAST_LONG_CT_REROUTING_MSG(R.integer.pref_last_long_ct_message),
    LONG_CT_REROUTING_COUNTER(R.integer.pref_long_ct_message_counter),

    ROUTE_ABROAD_ALWAYS_WARN(R.bool.pref_route_abroad_always_warn),
    MAP_DOWNLOAD_ABROAD_ALWAYS_WARN(R.bool.pref_map_download_abroad_always_warn),
    
    SSO_TOKEN(R.string.pref_sso_token),
    OAUTH_PLAY_TOKEN(R.string.pref_oauth_play_token),

    RADAR_CONFIRMATION_ENABLED(R.bool.pref_radar_confirmation_enabled),

    EMAIL_SCREEN_TITLE(R.string.pref_email_screen_title),
    EMAIL_SCREEN_BODY(R.string.pref_email_screen_body),
    NICK_SCREEN_TITLE(R.string.pref_nick_screen_title),
    NICK_SCREEN_BODY(R.string.pref_nick_screen_body),

    VERBOSE_BUILDINGS(R.bool.pref_verbose_buildings),

    WEBTRIP_ALLOWED(R.bool.pref_webtrips_allow),

    ROUTE_SETTING_DIALOG_ALLOW(R.bool.pref_route_setting_dialog_allow),
    RESTORE_REGISTRY_TRIP_TYPE(R.bool.pref_restore_registry_trip_type),
    RESTORE_REGISTRY_TRIP_PROPERTIES(R.bool.pref_restore_registry_trip_properties),

    /**
     * The default is a string resource, so its fallback comes through getString or
     * getIntFromString.
     */
    SETTINGS_TRIP_TYPE(R.string.pref_trip_typs_list),

    SETTINGS_TRIP_SUGGEST_TRIPS_CHECKBOX_AKA_RADIOBUTTON(R.bool.pref_trip_suggest_trips_checkbox_aka_radiobutton),
    SETTINGS_TRIP_SUGGEST_TRIPS(R.bool.pref_trip_suggest_trips),
    SETTINGS_TRIP_SUGGEST_ALTERNATIVES_ALWAYS(R.bool.pref_alternate_trip_suggest_always),
    SETTINGS_TRIP_SUGGEST_ALTERNATIVES_NEVER(R.bool.pref_alternate_trip_suggest_never),

    /**
     * One of the four values that SettingsSynchronizer.getHash hashes to decide whether to bump
     * its settings revision.
     */
    SETTINGS_LIVE_TRIPS_MODE(R.bool.pref_live_trips_mode_rev2),

    SETTINGS_TRIP_CAR_AVOID_TOLL_ROADS(R.bool.pref_trip_car_avoid_toll_roads),
    SETTINGS_TRIP_CAR_AVOID_FERRIES(R.bool.pref_trip_car_avoid_ferries),

    SETTINGS_TRIP_PUBLIC_AVOID_CHANGES(R.bool.pref_trip_public_avoid_changes),
    SETTINGS_TRIP_PUBLIC_AVOID_BUSES(R.bool.pref_trip_public_avoid_buses),
    SETTINGS_TRIP_PUBLIC_AVOID_LINES(R.string.pref_trip_public_avoid_lines),
    SETTINGS_TRIP_PUBLIC_PREFER_LINES(R.string.pref_trip_public_prefer_lines),
    SETTINGS_TRIP_PUBLIC_MODE(R.integer.pref_trip_public_mode),

    WAS_SYNCHRONIZED(R.bool.pref_was_synchronized),

    SHOW_TRAFFIC(R.bool.pref_map_show_traffic),
    ROUTE_DOWNLOAD_SURROUNDINGS(R.bool.pref_route_download_surroundings),

    SPLASH_FILENAME(R.string.pref_splash_filename),
    USER_CONTRAST(R.integer.pref_user_contrast),
    
    @Deprecated FORCE_LEGACY_RENDERER(R.bool.pref_force_legacy_renderer),

    NEW_VERSION_CHECKED_VERSION(R.string.pref_update_checked_version),

    OPS_INFO_COUNTER(R.integer.pref_ops_info_counter),

    NEW_COORDINATE_INPUT_METHOD(R.string.pref_new_coordinate_input_method),

    /**
     * Entry names need not start with pref_. Any resource entry name works as long as no two
     * constants share it, because fromName returns the first match in declaration order.
     */
    IS_NAVIGATION_MODE(R.bool.is_navigation_mode),

    MAIN_MENU_LAST_TAB(R.integer.pref_main_menu_last_tab),
    
    /** Main application variant. */
    @Deprecated APP_VARIANT(R.string.pref_app_variant),

    /** Whether a reboot is required. */
    REBOOT_REQUIRED(R.bool.pref_reboot_required),

    @Deprecated FORCE_NICKNAME(R.bool.force_nickname),

    GCM_VERSION(R.integer.gcm_version),
    GCM_ID(R.string.gcm_id),
    GCM_FORCE_REGISTRATION(R.bool.gcm_force_registration),

    GCM_SENDERS(R.string.gcm_senders),

    /** The versionCode of last installed version. */
    APP_LAST_VERSION_CODE(R.integer.pref_app_last_version_code),

    /** The 'what's new' dialog show flag. */
    SHOW_WHATS_NEW_DIALOG(R.bool.pref_show_whats_new_dialog),

    /** HUD straight view mode. */
    HUD_STRAIGHT_MODE(R.bool.pref_hud_straight_mode),

    /** HUD user-selected orientation. */
    HUD_ORIENTATION_INDEX(R.integer.pref_hud_orientation_index),

    /** Stored auth token set. */
    AUTH_TOKEN_SET(R.string.auth_token_set),

    /** Map widgets. */
    MAP_SETTINGS_SHOW_ON_MAP_COMPASS(R.bool.pref_map_settings_show_on_map_compass),

    MAP_SETTINGS_SHOW_ON_MAP_DIRECTION(R.bool.pref_map_settings_show_on_map_direction),

    SALESMANAGO_REFERRER(R.string.pref_salesmanago_referrer),

    FIRST_RUN_10P(R.integer.first_run_10p),
    
    /** Legacy data management. */
    PREF_LEGACY_DATA_EXPORTED(R.bool.pref_legacy_data_exported),
    /**
     * The restore status is an integer resource and sits beside two boolean flags, so each of the
     * three needs a getter that matches its resource type.
     */
    PREF_LEGACY_DATA_RESTORE(R.bool.pref_legacy_data_restore),
    PREF_LEGACY_DATA_RESTORE_STATUS(R.integer.pref_legacy_data_restore_status),
    
    /**
     * getResourceEntryName drops the resource type. A generic name like notification_switch must
     * therefore not be reused by a resource of another type for a different constant, or both
     * would share one preference key.
     */
    ROAMING_PROTECTOR_NOTIFICATION_SWITCH(R.bool.notification_switch),
    ROAMING_PROTECTOR_NOTIFICATION_SOUND(R.bool.notification_sound),
    ROAMING_PROTECTOR_NOTIFICATION_VIBRATION(R.bool.notification_vibration),
    
    PREF_MAP_SETTINGS_CB_WARNING_MENU_STYLE(R.integer.pref_map_cb_report_warning_menu_style),
    
    /** Whether the location permission should be checked. */
    SHOULD_CHECK_LOCATION_PERMISSION(R.bool.should_check_location_permission),

    // ETA is displayed as the arrival hour
    DISPLAY_ETA_AS_ARRIVAL_HOUR(R.bool.display_eta_as_arrival_hour),

    /** Autohide map buttons. */
    PREF_AUTOHIDE_MAP_BUTTONS(R.bool.pref_autohide_map_buttons),

    /** Display speed limits on map. */
    PREF_SPEED_LIMITS_ON_MAP_ENABLED(R.bool.pref_speed_limits_on_map_enabled),

    /** Whether the stored e-mail is verified. */
    STORED_EMAIL_VERIFIED(R.bool.stored_email_verified),

    /** Individual CT agreement. */
    INDIVIDUAL_CT_AGREEMENT(R.bool.individual_ct),

    FAKE_MSISDN(R.string.fake_msisdn),

    CAN_UPDATE_STARTUPS_COUNT(R.bool.can_update_startups_count),

    /** Manoeuvre sounds. */
    MANOUVRE_SOUNDS_ENABLED(R.bool.pref_manouvre_sounds_enabled),

    /** Warning sounds. */
    WARNING_SOUNDS_ENABLED(R.bool.pref_warning_sounds_enabled),

    /** Whether user data should be reset. */
    SHOULD_RESET_USER_DATA(R.bool.should_reset_user_data),

    /** Selected TwitterTraffic city. */
    TWITTER_TRAFFIC_SELECTED_ID(R.integer.pref_twitter_traffic_city),

    /** Previous live route snap handicap values. */
    LIVE_ROUTE_SNAP_HANDICAP(R.string.live_route_snap_hendicap),

    /** Whether analytics are enabled. */
    ORANGE_ANALYTICS_ENABLED(R.bool.pref_orange_analytics_enabled),

    /** Disabled warning frequency settings. */
    WARNING_FREQ_DISABLED(R.string.warning_freq_disabled_null),
    WARNING_FREQ_DISABLED_CUSTOM(R.string.warning_freq_disabled_custom_null),

    /** Show Verify Email dialog */
    SHOW_VERIFY_EMAIL_DIALOG(R.bool.can_show_verify_email_dialog),
    _SHOW_FAKE_REGISTER(R.bool._show_fake_register),

    SHOULD_RESET_NAVIMESSAGES(R.bool.should_reset_navimessages),
    NOTIFIED_MESSAGE_ID(R.integer.notified_message_id),

    /** Previous is_day value. */
    PREVIOUS_IS_DAY_VALUE(R.bool.previous_is_day),

    /** User has closed UBI terms */
    UBI_CONDITIONS_CLOSED(R.bool.ubi_conditions_closed),

    /** May show automatic roaming dialog */
    MAY_SHOW_ROAMING_DIALOG(R.bool.may_show_roaming_dialog),

    SECTION_CONTROL_GATEWAYS(R.string.section_control_gateways),

    /** Last widget placed. */
    LAST_WIDGET_LOCATION(R.integer.last_widget_location),

    /** User's parking location. */
    USER_ENTERED_PARKING_LOCATION_LEVEL(R.string.user_entered_parking_location_level),
    USER_ENTERED_PARKING_LOCATION_SPOT(R.string.user_entered_parking_location_spot),

    /** Whether the simple roaming protector is used. */
    IS_SIMPLE_ROAMING_PROTECTOR(R.bool.simple_roaming_protector),

    ORIGINAL_SCREEN_DENSITY_DPI(R.integer.original_screen_density_dpi),

    FIREBASE_TOKEN(R.string.firebase_token),

    /** Bluetooth registry entries. */
    BLUETOOTH_AUTOSTART_ENABLED(R.bool.bluetooth_autostart_enabled),
    /**
     * Holds JSON text. SettingsSynchronizer.applyRemoteSettings replaces it with the resolver's
     * merge result, and getHash includes it when computing its change hash.
     */
    BLUETOOTH_DEVICES(R.string.bluetooth_devices),
    BLUETOOTH_STARTED_APP(R.bool.bluetooth_started_app),

    BLUETOOTH_AUTOSTART_ON_SCREEN_ON(R.bool.bluetooth_autostart_on_screen_on),

    CACHED_TRY_OR_BUY_PROMPT(R.string.cached_try_or_buy_prompt);

    /**
     * Fixed per constant at declaration, so the key name and the default never change at runtime.
     */
    private final int resourceId;

    RegistryKeys(int resourceId) {
        this.resourceId = resourceId;
    }

    /**
     * Convenience overload that resolves through the context's Resources.
     */
    public final String getEntryName(Context context) {
        return getEntryName(context.getResources());
    }

    @Override
    public final String getEntryName(Resources resources) {
        // Returns only the name part, e.g. pref_3d_view for _3D_VIEW, and throws
        // Resources.NotFoundException for an id that does not exist.
        return resources.getResourceEntryName(resourceId);
    }

    @Override
    public final int getResourceId() {
        // SettingsStore uses this id to load the key's default value.
        return resourceId;
    }

    public static RegistryKeys fromName(Context context, String name) {
        return fromName(context.getResources(), name);
    }

    /**
     * Linear scan over all constants that resolves each entry name through Resources on every
     * call. The cost grows with the number of constants and is paid on every preference change the
     * store sees.
     */
    public static RegistryKeys fromName(Resources resources, String name) {
        RegistryKeys[] keys = values();

        for (RegistryKeys key : keys) {
            // name is the argument to equals, so a null name fails to match instead of throwing.
            if (key.getEntryName(resources).equals(name)) {
                return key;
            }
        }

        // No constant matched, e.g. a key written through putRawBoolean. Callers must handle null.
        return null;
    }
}

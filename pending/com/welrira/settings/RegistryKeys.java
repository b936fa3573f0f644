package com.welrira.settings;

import android.content.Context;
import android.content.res.Resources;

import com.welrira.resources.ResourceIds.CounterIds;
import com.welrira.resources.ResourceIds.PreferenceIds;
import com.welrira.resources.ResourceIds.StringIds;

/**
 * Each constant wraps an Android resource id; the resource's entry name is the SharedPreferences
 * key and the resource's value is the default read when nothing is stored.
 */
public enum RegistryKeys implements RegistryKey {

    /**
     * The id group (counter, preference, string) decides which SettingsStore getter can read the
     * default, because getInt resolves it with getInteger, getBoolean with getBoolean and
     * getString with getString.
     */
    LAST_KNOWN_LOCATION(CounterIds.pref_last_known_location),
    PARKING_PAYMENT_HINT(CounterIds.pref_parking_payment_hint_show_count),
    CB_RADIO_HINT(CounterIds.pref_cb_hint_show_count),

    HUD_HINT(CounterIds.pref_hud_hint_show_count),

    /* Brightness type selected by user */
    BACKLIGHT_BRIGHTNESS_TYPE(PreferenceIds.pref_backlight_brightness_type),

    /* Chosen brightness values */
    BACKLIGHT_BRIGHTNESS_SMART(PreferenceIds.pref_backlight_brightness_smart),
    BACKLIGHT_BRIGHTNESS_CHARGER(PreferenceIds.pref_backlight_brightness_charger),

    /* Day and night brightness counters */
    BACKLIGHT_BRIGHTNESS_DAY(CounterIds.pref_backlight_brightness_day),
    BACKLIGHT_BRIGHTNESS_NIGHT(CounterIds.pref_backlight_brightness_night),

    /**
     * Code that needs this entry uses the constant name, but the stored key is the entry name of
     * the string resource, so a resource can be renamed without touching the constant.
     */
    FREQUENT_SOUND_OPTION_FROM_8_2(StringIds.pref_voice_messages_frequency),

    AUTOREROUTING_ENABLED(PreferenceIds.pref_autorerouting_enabled),
    EUROPEAN_AUTOREROUTING_ENABLED(PreferenceIds.pref_european_autorerouting_enabled),
    /**
     * Deprecated constants stay in the enum because fromName still needs to resolve keys that
     * older installs may hold in storage.
     */
    @Deprecated FORCE_SPEAKERPHONE_ON(PreferenceIds.pref_force_speakerphone_on),
    _3D_VIEW(PreferenceIds.pref_3d_view),
    @Deprecated POSITION_SENDING(PreferenceIds.pref_position_sending),

    DAY_NIGHT_SWITCHING(PreferenceIds.pref_day_night_switching),
    AUTO_UPDATE(PreferenceIds.pref_auto_update),
    NEW_VERSION_URL(StringIds.pref_update_info),
    NEW_VERSION_MESSAGE(StringIds.pref_message_update_info),
    ROAMING_GPRS_(StringIds.pref_roaming_gprs),
    AUTO_ZOOM(PreferenceIds.pref_map_auto_zoom),
    SOUND_AUTO_VOLUME(StringIds.pref_sound_auto_volume),
    SOUND_AUTO_VOLUME_THRESHOLD(StringIds.pref_sound_auto_volume_threshold),

    SOUND_SAMPLE_SELECTED_RS(StringIds.pref_sound_code_name),

    SERVERS_LIST_KEY(StringIds.pref_servers_list),

    MAP_ZOOM_LEVEL(CounterIds.pref_map_zoom_level),
    MAP_ZOOM_AUTO_VALUE(CounterIds.pref_map_zoom_auto_value),
    MAP_ZOOM_EXPLICIT_VALUE(CounterIds.pref_map_zoom_explicit_value),

    NIGHT_VISION(PreferenceIds.pref_mapview_nightvision_1),
    REGISTRATION_EMAIL(StringIds.pref_registration_email), 
    STORED_EMAIL(StringIds.pref_stored_email),
    MARKETING_ACK(PreferenceIds.pref_marketing_ack),
    SOUND_ADD_TURN_SOUND(PreferenceIds.pref_sound_add_turn_sound),
    MAP_SHOW_MY_POINTS(PreferenceIds.pref_map_show_my_points),

    MAP_SHOW_COMPASS(PreferenceIds.pref_map_show_compass),

    FUEL_CONSUMPTION_MIN(CounterIds.pref_fuel_consumption_min),
    FUEL_CONSUMPTION_MAX(CounterIds.pref_fuel_consumption_max),
    FUEL_CONSUMPTION_HWS(CounterIds.pref_fuel_consumption_hws),

    SPEED_LIMIT_WARNING_LEVEL(CounterIds.pref_speed_limit_warning_level),

    VOICE_COST_PROMPT_COUNTER(CounterIds.pref_voice_cost_prompt_counter),
    TRIP_SURROUNDINGS_ABROAD(PreferenceIds.pref_trip_surroundings_abroad),

    LAST_LONG_CT_REROUTING_MSG(CounterIds.pref_last_long_ct_message),
    LONG_CT_REROUTING_COUNTER(CounterIds.pref_long_ct_message_counter),

    ROUTE_ABROAD_ALWAYS_WARN(PreferenceIds.pref_route_abroad_always_warn),
    MAP_DOWNLOAD_ABROAD_ALWAYS_WARN(PreferenceIds.pref_map_download_abroad_always_warn),
    
    SSO_TOKEN(StringIds.pref_sso_token),
    OAUTH_PLAY_TOKEN(StringIds.pref_oauth_play_token),

    RADAR_CONFIRMATION_ENABLED(PreferenceIds.pref_radar_confirmation_enabled),

    EMAIL_SCREEN_TITLE(StringIds.pref_email_screen_title),
    EMAIL_SCREEN_BODY(StringIds.pref_email_screen_body),
    NICK_SCREEN_TITLE(StringIds.pref_nick_screen_title),
    NICK_SCREEN_BODY(StringIds.pref_nick_screen_body),

    VERBOSE_BUILDINGS(PreferenceIds.pref_verbose_buildings),

    WEBTRIP_ALLOWED(PreferenceIds.pref_webtrips_allow),

    ROUTE_SETTING_DIALOG_ALLOW(PreferenceIds.pref_route_setting_dialog_allow),
    RESTORE_REGISTRY_TRIP_TYPE(PreferenceIds.pref_restore_registry_trip_type),
    RESTORE_REGISTRY_TRIP_PROPERTIES(PreferenceIds.pref_restore_registry_trip_properties),

    SETTINGS_TRIP_TYPE(StringIds.pref_trip_typs_list),

    /**
     * The stored key comes from the resource's entry name and never from this constant's name, so
     * either name can change independently.
     */
    SETTINGS_TRIP_SUGGEST_TRIPS_CHECKBOX_AKA_RADIOBUTTON(PreferenceIds.pref_trip_suggest_trips_checkbox_aka_radiobutton),
    SETTINGS_TRIP_SUGGEST_TRIPS(PreferenceIds.pref_trip_suggest_trips),
    SETTINGS_TRIP_SUGGEST_ALTERNATIVES_ALWAYS(PreferenceIds.pref_alternate_trip_suggest_always),
    SETTINGS_TRIP_SUGGEST_ALTERNATIVES_NEVER(PreferenceIds.pref_alternate_trip_suggest_never),

    /**
     * The stored key is the entry name of this resource, so changing that name starts the value
     * from its default.
     */
    SETTINGS_LIVE_TRIPS_MODE(PreferenceIds.pref_live_trips_mode_rev2),

    SETTINGS_TRIP_CAR_AVOID_TOLL_ROADS(PreferenceIds.pref_trip_car_avoid_toll_roads),
    SETTINGS_TRIP_CAR_AVOID_FERRIES(PreferenceIds.pref_trip_car_avoid_ferries),

    SETTINGS_TRIP_PUBLIC_AVOID_CHANGES(PreferenceIds.pref_trip_public_avoid_changes),
    SETTINGS_TRIP_PUBLIC_AVOID_BUSES(PreferenceIds.pref_trip_public_avoid_buses),
    SETTINGS_TRIP_PUBLIC_AVOID_LINES(StringIds.pref_trip_public_avoid_lines),
    SETTINGS_TRIP_PUBLIC_PREFER_LINES(StringIds.pref_trip_public_prefer_lines),
    SETTINGS_TRIP_PUBLIC_MODE(CounterIds.pref_trip_public_mode),

    WAS_SYNCHRONIZED(PreferenceIds.pref_was_synchronized),

    SHOW_TRAFFIC(PreferenceIds.pref_map_show_traffic),
    ROUTE_DOWNLOAD_SURROUNDINGS(PreferenceIds.pref_route_download_surroundings),

    SPLASH_FILENAME(StringIds.pref_splash_filename),
    USER_CONTRAST(CounterIds.pref_user_contrast),
    
    @Deprecated FORCE_LEGACY_RENDERER(PreferenceIds.pref_force_legacy_renderer),

    NEW_VERSION_CHECKED_VERSION(StringIds.pref_update_checked_version),

    OPS_INFO_COUNTER(CounterIds.pref_ops_info_counter),

    NEW_COORDINATE_INPUT_METHOD(StringIds.pref_new_coordinate_input_method),

    /**
     * Resources in the preference group give boolean defaults, read through getBoolean.
     */
    IS_NAVIGATION_MODE(PreferenceIds.is_navigation_mode),

    MAIN_MENU_LAST_TAB(CounterIds.pref_main_menu_last_tab),
    
    /** Main application variant. */
    @Deprecated APP_VARIANT(StringIds.pref_app_variant),

    /** Whether a reboot is required. */
    REBOOT_REQUIRED(PreferenceIds.pref_reboot_required),

    @Deprecated FORCE_NICKNAME(PreferenceIds.force_nickname),

    /**
     * Resources in the counter group give integer defaults, read through getInteger in getInt,
     * getFloat and getLong.
     */
    GCM_VERSION(CounterIds.gcm_version),
    GCM_ID(StringIds.gcm_id),
    GCM_FORCE_REGISTRATION(PreferenceIds.gcm_force_registration),

    GCM_SENDERS(StringIds.gcm_senders),

    /** The versionCode of last installed version. */
    APP_LAST_VERSION_CODE(CounterIds.pref_app_last_version_code),

    /** The 'what's new' dialog show flag. */
    SHOW_WHATS_NEW_DIALOG(PreferenceIds.pref_show_whats_new_dialog),

    /** HUD straight view mode. */
    HUD_STRAIGHT_MODE(PreferenceIds.pref_hud_straight_mode),

    /** HUD user-selected orientation. */
    HUD_ORIENTATION_INDEX(CounterIds.pref_hud_orientation_index),

    /** Stored auth token set. */
    AUTH_TOKEN_SET(StringIds.auth_token_set),

    /** Map widgets. */
    MAP_SETTINGS_SHOW_ON_MAP_COMPASS(PreferenceIds.pref_map_settings_show_on_map_compass),

    MAP_SETTINGS_SHOW_ON_MAP_DIRECTION(PreferenceIds.pref_map_settings_show_on_map_direction),

    SALESMANAGO_REFERRER(StringIds.pref_salesmanago_referrer),

    FIRST_RUN_10P(CounterIds.first_run_10p),
    
    /** Legacy data management. */
    PREF_LEGACY_DATA_EXPORTED(PreferenceIds.pref_legacy_data_exported),
    PREF_LEGACY_DATA_RESTORE(PreferenceIds.pref_legacy_data_restore),
    PREF_LEGACY_DATA_RESTORE_STATUS(CounterIds.pref_legacy_data_restore_status),
    
    ROAMING_PROTECTOR_NOTIFICATION_SWITCH(PreferenceIds.notification_switch),
    ROAMING_PROTECTOR_NOTIFICATION_SOUND(PreferenceIds.notification_sound),
    ROAMING_PROTECTOR_NOTIFICATION_VIBRATION(PreferenceIds.notification_vibration),
    
    PREF_MAP_SETTINGS_CB_WARNING_MENU_STYLE(CounterIds.pref_map_cb_report_warning_menu_style),
    
    /** Whether the location permission should be checked. */
    SHOULD_CHECK_LOCATION_PERMISSION(PreferenceIds.should_check_location_permission),

    // ETA is displayed as the arrival hour
    DISPLAY_ETA_AS_ARRIVAL_HOUR(PreferenceIds.display_eta_as_arrival_hour),

    /** Autohide map buttons. */
    PREF_AUTOHIDE_MAP_BUTTONS(PreferenceIds.pref_autohide_map_buttons),

    /** Display speed limits on map. */
    PREF_SPEED_LIMITS_ON_MAP_ENABLED(PreferenceIds.pref_speed_limits_on_map_enabled),

    /** Whether the stored e-mail is verified. */
    STORED_EMAIL_VERIFIED(PreferenceIds.stored_email_verified),

    /** Individual CT agreement. */
    INDIVIDUAL_CT_AGREEMENT(PreferenceIds.individual_ct),

    /**
     * The resource id picks both the stored key and the string default.
     */
    FAKE_MSISDN(StringIds.fake_msisdn),

    CAN_UPDATE_STARTUPS_COUNT(PreferenceIds.can_update_startups_count),

    /** Manoeuvre sounds. */
    MANOUVRE_SOUNDS_ENABLED(PreferenceIds.pref_manouvre_sounds_enabled),

    /** Warning sounds. */
    WARNING_SOUNDS_ENABLED(PreferenceIds.pref_warning_sounds_enabled),

    /** Whether user data should be reset. */
    SHOULD_RESET_USER_DATA(PreferenceIds.should_reset_user_data),

    /** Selected TwitterTraffic city. */
    TWITTER_TRAFFIC_SELECTED_ID(CounterIds.pref_twitter_traffic_city),

    /** Previous live route snap handicap values. */
    LIVE_ROUTE_SNAP_HANDICAP(StringIds.live_route_snap_hendicap),

    /** Whether analytics are enabled. */
    ORANGE_ANALYTICS_ENABLED(PreferenceIds.pref_orange_analytics_enabled),

    /** Disabled warning frequency settings. */
    WARNING_FREQ_DISABLED(StringIds.warning_freq_disabled_null),
    WARNING_FREQ_DISABLED_CUSTOM(StringIds.warning_freq_disabled_custom_null),

    /** Show Verify Email dialog */
    SHOW_VERIFY_EMAIL_DIALOG(PreferenceIds.can_show_verify_email_dialog),
    /**
     * The stored key is the resource's entry name.
     */
    _SHOW_FAKE_REGISTER(PreferenceIds._show_fake_register),

    SHOULD_RESET_NAVIMESSAGES(PreferenceIds.should_reset_navimessages),
    NOTIFIED_MESSAGE_ID(CounterIds.notified_message_id),

    /** Previous is_day value. */
    PREVIOUS_IS_DAY_VALUE(PreferenceIds.previous_is_day),

    /** User has closed UBI terms */
    UBI_CONDITIONS_CLOSED(PreferenceIds.ubi_conditions_closed),

    /** May show automatic roaming dialog */
    MAY_SHOW_ROAMING_DIALOG(PreferenceIds.may_show_roaming_dialog),

    SECTION_CONTROL_GATEWAYS(StringIds.section_control_gateways),

    /** Last widget placed. */
    LAST_WIDGET_LOCATION(CounterIds.last_widget_location),

    /** User's parking location. */
    USER_ENTERED_PARKING_LOCATION_LEVEL(StringIds.user_entered_parking_location_level),
    USER_ENTERED_PARKING_LOCATION_SPOT(StringIds.user_entered_parking_location_spot),

    /** Whether the simple roaming protector is used. */
    IS_SIMPLE_ROAMING_PROTECTOR(PreferenceIds.simple_roaming_protector),

    ORIGINAL_SCREEN_DENSITY_DPI(CounterIds.original_screen_density_dpi),

    FIREBASE_TOKEN(StringIds.firebase_token),

    /** Bluetooth registry entries. */
    BLUETOOTH_AUTOSTART_ENABLED(PreferenceIds.bluetooth_autostart_enabled),
    BLUETOOTH_DEVICES(StringIds.bluetooth_devices),
    BLUETOOTH_STARTED_APP(PreferenceIds.bluetooth_started_app),

    BLUETOOTH_AUTOSTART_ON_SCREEN_ON(PreferenceIds.bluetooth_autostart_on_screen_on),

    /**
     * Constants hold no state, so values() can be scanned in any order.
     */
    CACHED_TRY_OR_BUY_PROMPT(StringIds.cached_try_or_buy_prompt);

    /**
     * This is an Android resource id and never a key string; the key is found from it at each
     * call.
     */
    private final int resourceId;

    RegistryKeys(int resourceId) {
        this.resourceId = resourceId;
    }

    /**
     * Resolves through the context's Resources, so it throws if context is null.
     */
    public final String getEntryName(Context context) {
        return getEntryName(context.getResources());
    }

    @Override
    public final String getEntryName(Resources resources) {
        // Throws Resources.NotFoundException when the id does not exist in the current resources.
        return resources.getResourceEntryName(resourceId);
    }

    @Override
    public final int getResourceId() {
        return resourceId;
    }

    /**
     * Same lookup as the Resources overload; the context only supplies Resources.
     */
    public static RegistryKeys fromName(Context context, String name) {
        return fromName(context.getResources(), name);
    }

    /**
     * Linear scan that resolves every constant's entry name on each call; returns null for an
     * unknown or null name.
     */
    public static RegistryKeys fromName(Resources resources, String name) {
        RegistryKeys[] keys = values();

        for (RegistryKeys key : keys) {
            // The first match in declaration order wins if two constants share a resource entry
            // name.
            if (key.getEntryName(resources).equals(name)) {
                return key;
            }
        }

        // Callers such as onSharedPreferenceChanged rely on null to skip keys that are not
        // registered.
        return null;
    }
}

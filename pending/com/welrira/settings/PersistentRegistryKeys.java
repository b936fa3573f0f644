package com.welrira.settings;

import android.content.res.Resources;

import com.welrira.resources.ResourceIds;

/**
 * Keys for stored settings, counters and strings, each tied to a resource ID whose entry name
 * names the stored value.
 */
public enum PersistentRegistryKeys implements RegistryKey {
  SHOWN_TUTORIALS_LIST(ResourceIds.StringIds.shown_tutorials_list),
  ORANGE_SHOULD_ASK_FOR_GPS(ResourceIds.PreferenceIds.pref_orange_should_ask_for_gps),
  ORANGE_ASK_FOR_GPS_MESSAGE(ResourceIds.StringIds.pref_ask_for_gps_message),
  ORANGE_ASK_FOR_GPS_MESSAGE_RATIONALE(ResourceIds.StringIds.pref_ask_for_gps_message_rationale),
  USER_AGREED_FOR_GPS(ResourceIds.PreferenceIds.pref_user_agreed_for_gps),
  USER_AGREED_FOR_GPS_DATE(ResourceIds.StringIds.pref_user_agreed_for_gps_date),
  USER_AGREED_FOR_GPS_SERVER_ACK(ResourceIds.PreferenceIds.pref_user_agreed_for_gps_server_ack),
  APP_STARTUP_COUNT(ResourceIds.CounterIds.pref_app_startup_count),
  ASK_FOR_APP_RATE(ResourceIds.PreferenceIds.ask_for_app_rate),
  PREVIOUS_APP_RATE_PROMPT(ResourceIds.CounterIds.previos_prompt_shown),
  SETTINGS_LIVE_TRIPS_MODE_VISIBLE(ResourceIds.PreferenceIds.pref_live_trips_mode_visible),
  ASK_FOR_NICKNAME(ResourceIds.PreferenceIds.ask_for_nickname),
  FIRST_NICKNAME_PROMPT_SHOWN(ResourceIds.PreferenceIds.first_nickname_prompt_shown),
  MAP_ENTRY_COUNT(ResourceIds.CounterIds.pref_map_entry_count),
  SHOW_MARKETING_SCREENS(ResourceIds.PreferenceIds.pref_show_marketing_screens),
  REGISTRATION_EMAIL(ResourceIds.StringIds.pref_registration_email),
  REGISTRATION_ID(ResourceIds.StringIds.registration_id_stored),
  APP_VARIANT(ResourceIds.StringIds.pref_app_variant),
  LAST_LOGS_LINES(ResourceIds.CounterIds.last_log_lines),
  SEND_CURRENT_LOGS(ResourceIds.PreferenceIds.send_current_logs),
  LOGS_IDS_TO_SEND(ResourceIds.StringIds.logs_ids_to_send),
  LOGS_CATEGORIES_TO_SEND(ResourceIds.StringIds.logs_categories_to_send),
  /**
   * Renaming a resource entry changes its stored name, so values kept under the old name are no
   * longer found.
   */
  ON_APP_CREATED_LAST_VERSION_CODE(ResourceIds.CounterIds.on_app_created_last_version_code)
  ;

  private final int resourceId;

  PersistentRegistryKeys(int resourceId) {
    this.resourceId = resourceId;
  }

  @Override
  public String getEntryName(Resources resources) {
    return resources.getResourceEntryName(resourceId);
  }

  @Override
  public int getResourceId() {
    return resourceId;
  }

  /**
   * Linear search by resource entry name; returns null when no key matches.
   */
  public static PersistentRegistryKeys findByName(Resources res, String name) {
    for (PersistentRegistryKeys ro : values())
      if (ro.getEntryName(res).equals(name)) return ro;
    return null;
  }

}

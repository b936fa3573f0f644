/*
 * Enumerates registry keys, each tied to an Android string, bool or integer resource id whose
 * resource entry name acts as the key name. findByName maps such a name back to its constant.
 */
package com.welrira.settings;

import android.content.res.Resources;

import com.welrira.Orange.R;

public enum PersistentRegistryKeys implements RegistryKey {
  SHOWN_TUTORIALS_LIST(R.string.shown_tutorials_list),
  ORANGE_SHOULD_ASK_FOR_GPS(R.bool.pref_orange_should_ask_for_gps),
  ORANGE_ASK_FOR_GPS_MESSAGE(R.string.pref_ask_for_gps_message),
  ORANGE_ASK_FOR_GPS_MESSAGE_RATIONALE(R.string.pref_ask_for_gps_message_rationale),
  USER_AGREED_FOR_GPS(R.bool.pref_user_agreed_for_gps),
  USER_AGREED_FOR_GPS_DATE(R.string.pref_user_agreed_for_gps_date),
  USER_AGREED_FOR_GPS_SERVER_ACK(R.bool.pref_user_agreed_for_gps_server_ack),
  APP_STARTUP_COUNT(R.integer.pref_app_startup_count),
  ASK_FOR_APP_RATE(R.bool.ask_for_app_rate),
  PREVIOUS_APP_RATE_PROMPT(R.integer.previos_prompt_shown),
  SETTINGS_LIVE_TRIPS_MODE_VISIBLE(R.bool.pref_live_trips_mode_visible),
  ASK_FOR_NICKNAME(R.bool.ask_for_nickname),
  FIRST_NICKNAME_PROMPT_SHOWN(R.bool.first_nickname_prompt_shown),
  MAP_ENTRY_COUNT(R.integer.pref_map_entry_count),
  SHOW_MARKETING_SCREENS(R.bool.pref_show_marketing_screens),
  REGISTRATION_EMAIL(R.string.pref_registration_email),
  REGISTRATION_ID(R.string.registration_id_stored),
  APP_VARIANT(R.string.pref_app_variant),
  LAST_LOGS_LINES(R.integer.last_log_lines),
  SEND_CURRENT_LOGS(R.bool.send_current_logs),
  LOGS_IDS_TO_SEND(R.string.logs_ids_to_send),
  LOGS_CATEGORIES_TO_SEND(R.string.logs_categories_to_send),
  ON_APP_CREATED_LAST_VERSION_CODE(R.integer.on_app_created_last_version_code)
  ;

  /**
   * Only the entry name is read from this id here, never the resource's value.
   */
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

  public static PersistentRegistryKeys findByName(Resources res, String name) {
    // Scans every constant and asks Resources for each entry name, so the cost grows with the
    // number of constants. It returns null for an unknown name, and getResourceEntryName throws if
    // an id is not found.
    for (PersistentRegistryKeys ro : values())
      if (ro.getEntryName(res).equals(name)) return ro;
    return null;
  }

}

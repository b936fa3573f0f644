/*
 * Joins the preference-change callback with DataSupplier's row access, so one object both feeds
 * and follows the stored device list.
 */
package com.welrira.ui.activity.menus.settings.preference.models;

import android.content.SharedPreferences;

import com.welrira.ui.components.DataSupplier;

/**
 * The model behind the autostart device list: it supplies the rows and deletes devices.
 */
public interface AutostartSettingsListener extends SharedPreferences.OnSharedPreferenceChangeListener, DataSupplier {

    /**
     * Ends listening for preference changes.
     */
    void release();

    /**
     * Deletes the device at the position, or every device when all is set.
     */
    void deleteDevice(int position, boolean all);
}

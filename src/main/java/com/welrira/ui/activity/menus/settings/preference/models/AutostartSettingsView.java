package com.welrira.ui.activity.menus.settings.preference.models;

/**
 * The Bluetooth autostart settings screen.
 */
public interface AutostartSettingsView extends PreferenceFinder {

    /**
     * Drops the autostart category, for devices without Bluetooth.
     */
    void removeCategory();

    /**
     * Appends the list of autostart devices.
     */
    void addDevicePreferences();
}

/*
 * Lets a controller look up preferences and append the roaming settings to the screen.
 */
package com.welrira.ui.activity.menus.settings.preference.models;

/**
 * The internet connection settings screen, which can take the roaming protector settings.
 */
public interface GprsView extends PreferenceFinder {

    void addRoamingPreferences();
}

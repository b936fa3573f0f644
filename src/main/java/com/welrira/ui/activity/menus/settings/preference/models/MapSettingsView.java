package com.welrira.ui.activity.menus.settings.preference.models;

/**
 * The map appearance settings screen.
 */
public interface MapSettingsView extends PreferenceFinder {
}

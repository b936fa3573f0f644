/*
 * Lets controllers fetch a preference by its string key without depending on which kind of
 * settings screen holds it.
 */
package com.welrira.ui.activity.menus.settings.preference.models;

import android.preference.Preference;

/**
 * A settings screen, fragment or legacy activity, seen by the code that looks up its preferences.
 */
public interface PreferenceFinder {

    Preference findPreferenceByKey(String key);

    /**
     * Provided by PreferenceFragment and PreferenceActivity themselves.
     */
    Preference findPreference(CharSequence key);
}

/*
 * Contract for a settings screen: refresh it, look up a preference by key, and react to a chosen
 * frequency index.
 */
package com.welrira.ui.activity.menus.settings.preference.models;

import android.preference.Preference;

public interface PreferenceProvider {
	public void refresh();
	
	public Preference findPreferenceByKey(String key);

	public void onFrequencyChanged(int selected);
}

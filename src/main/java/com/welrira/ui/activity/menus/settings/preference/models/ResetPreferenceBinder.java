/*
 * Wires two reset entries on a preference screen so that clicking one sends the matching
 * IntentAction, one for driving statistics and one for network transfer data.
 */
package com.welrira.ui.activity.menus.settings.preference.models;

import android.content.Context;
import android.preference.Preference;

import com.welrira.Orange.R;
import com.welrira.services.core.IntentAction;

public final class ResetPreferenceBinder {
	final Context appContext;

	public ResetPreferenceBinder(Context context, PreferenceFinder finder) {
		// The application context is kept instead of the passed one, so the click listeners do not
		// hold on to the screen's own context.
		this.appContext = context.getApplicationContext();

		// If findPreference returns null for either key, this line throws a NullPointerException;
		// returning true from each listener marks the click as handled.
		finder.findPreference(context.getString(R.string.key_clear_on_board_computer)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public final boolean onPreferenceClick(Preference preference) {
				IntentAction.RESET_DRIVING_STATS.send(ResetPreferenceBinder.this.appContext);

				return true;
			}
		});

		finder.findPreference(context.getString(R.string.key_clear_interent_connection)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public final boolean onPreferenceClick(Preference preference) {
				IntentAction.RESET_NETWORK_TRANSFER.send(ResetPreferenceBinder.this.appContext);

				return true;
			}
		});
	}

}

/*
 * Replaces the preference screen's standard list with a custom-styled ListView on the first resume
 * after creation. It collects the Preference entries from the root adapter, shows them through an
 * ArrayAdapter with the settings item layout, and opens each preference's intent when it is
 * tapped.
 */
package com.welrira.ui.activity.core;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.welrira.Orange.R;
import com.welrira.view.ViewReplacer;

import java.util.ArrayList;
import java.util.List;

public abstract class StyledListCommonPreferenceActivity extends CommonPreferenceActivity {
	/**
	 * Flag indicating that it is the first call to {@link #onResume()}.
	 */
	private boolean needsListSetup;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set in onCreate so a recreated activity builds its list again as well.
		needsListSetup = true;
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (!needsListSetup) {
			return;
		}
		needsListSetup = false;

		// The flag is already cleared at this point, so a missing screen is not retried on later
		// resumes.
		PreferenceScreen preferenceScreen = getPreferenceScreen();
		if (preferenceScreen == null) {
			return;
		}

		// Collect preferences from PreferenceScreen.
		ListAdapter adapter = preferenceScreen.getRootAdapter();
		List<Preference> preferences = new ArrayList<Preference>();
		int c = adapter.getCount();
		for (int k = 0; k < c; k++) {
			Object adapterEntry = adapter.getItem(k);
			// Non-Preference entries in the root adapter are skipped and do not appear in the new
			// list.
			if (adapterEntry instanceof Preference) {
				preferences.add((Preference)adapterEntry);
			}
		}

		// Replace ListView
		ListView oldListView = getListView();

		ListView newListView = new ListView(this);
		newListView.setTag(getResources().getString(R.string.navi_dialog_builder_place_for_view_tag));

		Preference[] array = preferences.toArray(new Preference[]{});
		final ArrayAdapter<Preference> adapter2 = new ArrayAdapter<Preference>(
				this,
				R.layout.listview_item_settings,
				R.id.menu_item,
				array
		);
		newListView.setAdapter(adapter2);
		newListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				final Preference clickedPreference = adapter2.getItem(position);
				// Clicking only starts the preference's own intent, so each listed preference
				// needs an intent to be usable.
				startActivity(clickedPreference.getIntent());
			}
		});

		// The new list, tagged above, takes the old list's place in the layout.
		ViewReplacer.replaceView(oldListView, newListView);
	}
}

/*
 * Screen inviting the user to pick a nickname. Its button opens the points rank stats screen and
 * closes this one. showIfNeeded decides from persistent settings whether to launch it, and records
 * each showing.
 */
package com.welrira.ui.activity.misc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.welrira.Orange.R;
import com.welrira.settings.PersistentRegistryKeys;
import com.welrira.settings.PersistentSettingsStore;
import com.welrira.ui.activity.core.BaseActivity;
import com.welrira.ui.activity.menus.stats.StatsActivityBase;

public class NicknameInducementActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nickname_inducement_layout);
	}

	public void onStoreNickClicked(View v) {
		StatsActivityBase.start(this, getString(R.string.menu_points_rank), null);
		finish();
	}

	public static void showIfNeeded(Activity activity) {
		// Show nickname propose if needed

		PersistentSettingsStore settings = new PersistentSettingsStore(activity);
		int startupCount = settings.getInt(PersistentRegistryKeys.APP_STARTUP_COUNT);
		boolean promptShown = settings.getBoolean(PersistentRegistryKeys.FIRST_NICKNAME_PROMPT_SHOWN);
		// The first showing happens once the startup count reaches 3. After that, the next showing
		// waits for a count of 13 and also clears ASK_FOR_NICKNAME, which stops further showings
		// here. Example: count 5 with no prompt yet launches the screen and marks it shown; counts
		// 6 to 12 launch nothing; count 13 launches again and turns asking off.
		final boolean renderDialog = settings.getBoolean(PersistentRegistryKeys.ASK_FOR_NICKNAME)
				&& ((promptShown && startupCount >= 13) || (!promptShown && startupCount >= 3));
		if (renderDialog) {
			Intent intent = new Intent(activity, NicknameInducementActivity.class);
			activity.startActivity(intent);
			// 1st invitation done
			settings.putBoolean(PersistentRegistryKeys.FIRST_NICKNAME_PROMPT_SHOWN, true);
			if (promptShown) {
				settings.putBoolean(PersistentRegistryKeys.ASK_FOR_NICKNAME, false);
			}
		}
	}

	@Override
	public void onBackPressed() {
		finish();
	}
}

/*
 * Main launch screen built on the splash flow, and it ignores the back button. On resume it logs
 * how it was started and clears the background notification if it had hidden itself. It hides
 * again when it was started by the Bluetooth extra while the screen is off. On proceed it first
 * runs a sync job if merged settings are not yet synchronized, then opens the main menu intent
 * built from the post-email and service-code data, passed on without wrapping.
 */
package com.welrira.ui.activity.core;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.widget.TextView;

import com.welrira.Orange.R;
import com.welrira.jobs.CancelableJob;
import com.welrira.jobs.NullResponseJob;
import com.welrira.services.core.RoamingListener;
import com.welrira.services.core.logs.ClientEventLogger;
import com.welrira.services.core.logs.LogCategory;
import com.welrira.settings.DefaultSettingsStore;
import com.welrira.settings.RegistryKeys;
import com.welrira.ui.activity.menus.MainMenuActivity;
import com.welrira.ui.utils.jobdialogs.SimpleJobListener;

@SuppressLint("Registered")
public abstract class MainEntryActivity extends SplashActivity {
	
	private boolean inBackground = false;
	
	public void onBackPressed() {
	}

	@Override
	protected void onResume() {
		boolean startedByBluetooth = this.getIntent().getBooleanExtra("com.welrira.bluetooth.BluetoothAutostartReceiver.EXTRA_STARTED_BY_BLUETOOTH", false);
		ClientEventLogger.getInstance().log(LogCategory.SYSTEM, TAG, "onResume - %s, inBackground=%b, this=%s",
				startedByBluetooth ? "app started via bluetooth" : "app started naturally, no info in intent", inBackground, this );

		// Only sendAppToBackground sets this flag, so the next resume closes the notification it
		// showed.
		if (inBackground) {
			inBackground = false;
			closeBackgroundRunningNotification();
		}
		if (startedByBluetooth) {
			sendAppToBackground();
		}
        getPreferences().putBoolean(RegistryKeys.IS_NAVIGATION_MODE, false);
		super.onResume();
	}

	public void onProceed() {
		final DefaultSettingsStore settings = this.getPreferences();

		// Sync runs once. A result stores WAS_SYNCHRONIZED, and onDone then moves on to the main
		// menu.
		if (settings.hasMergedFlag() && !settings.getBoolean(RegistryKeys.WAS_SYNCHRONIZED)) {
            ((TextView)this.findViewById(R.id.progress_text)).setText(R.string.please_wait_sync);
			this.getJobExecutor().execute(
					new SimpleJobListener() {
						@Override
						public void onResult(CancelableJob job, final Object result) {
							settings.putBoolean(RegistryKeys.WAS_SYNCHRONIZED, true);
							super.onResult(job, result);
						}
						@Override
						public void onDone() {
							MainEntryActivity.this.proceedToMainMenu();
						}
					},
					new NullResponseJob()
			);
		} else {
			proceedToMainMenu();
		}
	}
	
	private void proceedToMainMenu() {
		super.onProceed();
	}

	@Override
	public Intent getTargetIntent() {
		return MainMenuActivity.createLaunchIntent(this, this.getPostEmailData(), this.getServiceCodeEntry());
	}

	@Override
	protected Intent createStartIntent(Intent startIntent) {
		return startIntent;
	}

	@Override
	protected void showRoamingWarn() {
	}

	private void sendAppToBackground() {
		if (RoamingListener.isScreenOn(this) == false) {
			// When the task cannot be moved back, it starts the home screen instead.
			if (!moveTaskToBack(true)){
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_MAIN); 
				intent.addCategory(Intent.CATEGORY_HOME);
				startActivity(intent);
			}
			showBackgroundRunningNotification();
			inBackground = true;
		}
	}
}

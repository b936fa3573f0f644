/*
 * Splash screen on top of the launch flow. onCreate drops duplicate launcher starts, seeds the
 * warning-frequency defaults, shows the version text and records the Bluetooth-start state; the
 * inherited flow continues once the service binds. On proceed, the subclass's target intent is
 * wrapped in a main-menu proceed intent and started for a result, and overriding createStartIntent
 * skips the wrapping.
 */
package com.welrira.ui.activity.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welrira.Orange.R;
import com.welrira.services.context.ContextService;
import com.welrira.services.core.logs.ClientEventLogger;
import com.welrira.services.core.logs.LogCategory;
import com.welrira.settings.DefaultSettingsStore;
import com.welrira.settings.RegistryKeys;
import com.welrira.ui.activity.menus.MainMenuActivity;
import com.welrira.ui.controller.UserTutorialManager;
import com.welrira.utils.Formatter;

@SuppressLint("Registered")
public abstract class SplashActivity extends LaunchFlowActivity {
	private static final int REQUEST_CODE_NEXT_ACTIVITY = 3328;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// A launcher MAIN start on an instance that is not the task root finishes at once, after
		// the superclass setup has already run.
		if (!this.isTaskRoot()) {
			final Intent intent = this.getIntent();
			final String intentAction = this.getIntent().getAction();
			
			if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intentAction != null && intentAction.equals(Intent.ACTION_MAIN)) {
				finish();
				return;
			}
		}
		
		// Each warning list is seeded from resources only while its stored string is empty, so
		// existing values are kept.
		if (Formatter.isEmpty(this.getPreferences().getString(RegistryKeys.WARNING_FREQ_DISABLED))) {
			this.getPreferences().putIntArray(RegistryKeys.WARNING_FREQ_DISABLED, this.getResources().getIntArray(R.array.warning_freq_disabled_medium));
		}
		if(Formatter.isEmpty(this.getPreferences().getString(RegistryKeys.WARNING_FREQ_DISABLED_CUSTOM))) {
			this.getPreferences().putIntArray(RegistryKeys.WARNING_FREQ_DISABLED_CUSTOM, this.getResources().getIntArray(R.array.warning_freq_order));
		}
		
		this.initializeUI();
		UserTutorialManager.checkVersionUpgrade((Context) this);
		final DefaultSettingsStore preferences = new DefaultSettingsStore(this);

		ClientEventLogger.getInstance().log(LogCategory.LIVE_TRIPS, "--quill--", "SETTINGS_LIVE_TRIPS_MODE: %s", preferences.getBoolean(RegistryKeys.SETTINGS_LIVE_TRIPS_MODE));
		ClientEventLogger clientEventLogger = ClientEventLogger.getInstance();
		boolean startedByBluetooth = this.getIntent().getBooleanExtra("com.welrira.bluetooth.BluetoothAutostartReceiver.EXTRA_STARTED_BY_BLUETOOTH", false);
		clientEventLogger.log(LogCategory.SYSTEM, TAG, "App started, EXTRA_STARTED_BY_BLUETOOTH set to %b", startedByBluetooth);
		// A normal start clears the Bluetooth-started flag; a Bluetooth start leaves it untouched.
		if (!startedByBluetooth) {
            preferences.putBoolean(RegistryKeys.BLUETOOTH_STARTED_APP, false);
		}

		this.closeBackgroundCloseNotification();
	}

	private void initializeUI() {
		// Builds the short version name, a space, then the package versionName. A missing package
		// or an empty version leaves only the prefix, and the exception is printed, not thrown.
		final StringBuilder b = new StringBuilder();
		b.append(this.getString(R.string.version_name_short)).append(" ");
		this.setContentView(R.layout.bootstrap);

		try {
			PackageInfo pi = getPackageManager().getPackageInfo(this.getPackageName(), 0);
			String version;

			if(pi != null) {
				version = pi.versionName;
			} else {
				version = "";
			}

			if(Formatter.isNotEmpty(version)) {
				b.append(version);
			}
		} catch(PackageManager.NameNotFoundException | RuntimeException e) {
			e.printStackTrace();
		}

		((TextView)this.findViewById(R.id.splashTextView)).setText(b.toString());
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Resets the content view and the version text after a configuration change.
		this.initializeUI();
	}

	protected void onServiceBound(final boolean wasServiceAvailable, ContextService service) {
		// Hides the progress layout before the inherited flow shows dialogs or leaves the screen.
		this.findViewById(R.id.progressLayout).setVisibility(View.INVISIBLE);
		super.onServiceBound(wasServiceAvailable, service);
	}

	protected final void startNextActivity(Intent startIntent) {
		// Results come back under REQUEST_CODE_NEXT_ACTIVITY, which the result hook hands to the
		// superclass.
		this.startActivityForResult(this.createStartIntent(startIntent), REQUEST_CODE_NEXT_ACTIVITY);
	}

	protected Intent createStartIntent(Intent startIntent) {
		Intent intent = MainMenuActivity.createDefaultIntent(this);
		intent.setAction(MainMenuActivity.ACTION_PROCEED);
		intent.putExtra("extra.action.intent", startIntent);
		return intent;
	}

	protected void onProceed() {
		this.startNextActivity(this.getTargetIntent());
	}

	protected abstract Intent getTargetIntent();
	
	protected void onActivityResultPostService(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		default:
			super.onActivityResultPostService(requestCode, resultCode, data);
			break;
		}
	}
	
	public void onBackPressed() {
		super.onBackPressed();
		this.forceClose();
	}
}

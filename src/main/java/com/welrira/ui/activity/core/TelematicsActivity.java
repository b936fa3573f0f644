/*
 * Explains poor GPS quality in a message dialog whose hint is chosen from the cause bundle in the
 * intent, and closes when that dialog is dismissed.
 */
package com.welrira.ui.activity.core;

import android.os.Bundle;

import com.welrira.Orange.R;
import com.welrira.logging.DebugLog;
import com.welrira.ui.activity.dialogs.MessageDialog;

public class TelematicsActivity extends BaseActivity implements MessageDialog.Listener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only a fresh start shows the dialog; after recreation the fragment manager restores the
		// one already shown.
		if (savedInstanceState == null) {
			Bundle cause = getIntent().getExtras().getBundle("extra.cause");
			boolean gpsOn = cause.getBoolean("gps.on");
			boolean screenOn = cause.getBoolean("screen.on");
			boolean foreground = cause.getBoolean("foreground");
			DebugLog.isEnabled();
			// The first failing check wins: no GPS, then screen off, then background; with all
			// three true the generic not-fixed hint is shown.
			String hint = !gpsOn ? getString(R.string.poor_gps_no_gps) : !screenOn ? getString(R.string.poor_gps_off_screen) : !foreground ? getString(R.string.poor_gps_background) : getString(R.string.gps_connecting_s_not_fixed_hint_internal);
			MessageDialog.newInstance(getString(R.string.poor_gps_quality), hint).show(getSupportFragmentManager(), "TELE");
		}
	}

	@Override
	public final void onDismissed() {
		finish();
	}
}

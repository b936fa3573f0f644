/*
 * Shows a server-sent confirmation prompt that proposes new values for live trips and my CT, and
 * applies them when the user accepts. onCreate decodes the ConfirmDialog from the intent extra and
 * fills title, message, image and button labels from it. The positive button stores the live trips
 * value directly, while a my CT change goes through either CTRegulatoryActivity or a confirmation
 * dialog, whose answers arrive later in onActivityResultPostService and onButton. The activity
 * finishes only once that path completes, or at once when no my CT change is involved.
 */
package com.welrira.ui.activity.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welrira.Orange.R;
import com.welrira.net.protocol.objects.ConfirmDialog;
import com.welrira.net.protocol.objects.FeatureSettings;
import com.welrira.settings.DefaultSettingsStore;
import com.welrira.settings.RegistryKeys;
import com.welrira.utils.DataChunkParcelable;
import com.welrira.utils.Formatter;

public class SettingChangeActivity extends BaseActivity implements View.OnClickListener, RegulatoryHelper.ButtonListener {

	private static final String EXTRA_MESSAGE = "extra_message.prompt";
	private static final int MY_CT_CODE = 7680;

	private ConfirmDialog settingChange;
	private DefaultSettingsStore settingsStore;
	private Button positiveButton;
	private Button negativeButton;

	public static void start(Activity parent, Parcelable message) {
		parent.startActivityForResult(new Intent(parent, SettingChangeActivity.class).putExtra(EXTRA_MESSAGE, message),
				4355);
	}

	@Override
	public void onClick(View v) {
		// A setting whose proposed value is null is left untouched; both settings can be applied
		// in one click.
		if (v == positiveButton) {
			boolean dismiss = false;
			{
				FeatureSettings appSettings = settingChange.appSettings;
				if (appSettings.liveTripsEnabled != null) {
					settingsStore.putBoolean(RegistryKeys.SETTINGS_LIVE_TRIPS_MODE, appSettings.liveTripsEnabled);
					Toast.makeText(this, R.string.setting_change_succeeded, Toast.LENGTH_LONG).show();
				}
			}
			{
				// The activity stays open while the my CT change waits for the user
				boolean waitForMyCt = false;
				FeatureSettings appSettings = settingChange.appSettings;
				if (appSettings.myCtEnabled != null) {
					// Enabling opens the regulatory screen with MY_CT_CODE and disabling asks for
					// confirmation; either way the final answer arrives asynchronously, so
					// finishing now would lose it.
					if (appSettings.myCtEnabled) {
						CTRegulatoryActivity.startForResult(this, MY_CT_CODE);
					} else {
						com.welrira.ui.activity.dialogs.ConfirmDialog.newInstance(getString(R.string.my_ct_off), getString(R.string.my_ct_off_question)).show(getSupportFragmentManager(), "regulatory");
					}
					waitForMyCt = true;
				}
				dismiss = waitForMyCt;
			}
			// Only when no my CT change is pending does the click close the activity; for example
			// live trips true with my CT null stores the value, shows the toast and finishes.
			if (!dismiss) finish();
		} else if (v == negativeButton) finish();
	}

	/**
	 * Handles the answer to the disable question: POSITIVE turns my CT off and closes, and any
	 * other button leaves the prompt open so the user can still choose.
	 */
	@Override
	public final void onButton(RegulatoryHelper.Button b) {
		switch (b) {
			case POSITIVE:
				notifyMyCtEnabled(false);
				finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.setting_change_activity);

		// The prompt is decoded before any view is filled, since every view below reads from it.
		settingChange = ConfirmDialog.fromStorage(DataChunkParcelable.readFromIntent(getIntent(), EXTRA_MESSAGE));
		settingsStore = new DefaultSettingsStore(this);

		TextView message = (TextView)findViewById(R.id.settings_change_activity_message);
		message.setText(Formatter.fromHtml(settingChange.messageHtml));

		TextView title = (TextView)findViewById(R.id.settings_change_activity_title);
		if (Formatter.isNotBlank(settingChange.promptTitle)) {
			title.setText(settingChange.promptTitle);
		} else {
			title.setVisibility(View.GONE);
		}

		ImageView image = (ImageView)findViewById(R.id.settings_change_activity_image);

		final Boolean liveTrips = settingChange.appSettings.liveTripsEnabled;
		final Boolean myCt = settingChange.appSettings.myCtEnabled;
		// The image shows only when exactly one of the two settings is present; both or neither
		// hide it.
		if (liveTrips != null && myCt != null) {
			image.setVisibility(View.GONE);
		} else if (liveTrips != null) {
			image.setImageResource(R.drawable.live_trips);
		} else if (myCt != null) {
			image.setImageResource(R.drawable.notification_image_my_ct);
		} else {
			image.setVisibility(View.GONE);
		}

		positiveButton = (Button)findViewById(R.id.settings_change_activity_positive_btn);
		positiveButton.setOnClickListener(this);
		positiveButton.setText(settingChange.positiveLabel);

		negativeButton = (Button)findViewById(R.id.settings_change_activity_negative_btn);
		negativeButton.setOnClickListener(this);
		negativeButton.setText(settingChange.negativeLabel);
	}

	/**
	 * A RESULT_OK from the regulatory screen enables my CT and closes; any other result code for
	 * MY_CT_CODE keeps the prompt showing, and other request codes go to the base class.
	 */
	@Override
	protected void onActivityResultPostService(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case MY_CT_CODE:
				if (resultCode == RESULT_OK) {
					Toast.makeText(SettingChangeActivity.this, R.string.setting_change_succeeded, Toast.LENGTH_LONG).show();
					notifyMyCtEnabled(true);
					finish();
				}
				return;

		}
		super.onActivityResultPostService(requestCode, resultCode, data);
	}
}

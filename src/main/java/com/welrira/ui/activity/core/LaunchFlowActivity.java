/*
 * Runs the startup decision flow for a launching screen. Once the context service binds, it shows
 * a legacy-restore notice, starts the registration wizard or the marketing screens, asks for GPS,
 * or calls the subclass's onProceed. Results from the wizard, email entry and location settings
 * arrive through the two onActivityResult hooks and lead back to proceedToNextActivity or
 * forceClose. The proceedFired flag is saved in the instance state, so onProceed runs at most once
 * per screen, even across recreation.
 */
package com.welrira.ui.activity.core;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.welrira.Flavor;
import com.welrira.RegistrationMode;
import com.welrira.data.BackupOptions;
import com.welrira.uri.GeoUri;
import com.welrira.services.context.ContextService;
import com.welrira.services.core.CoreService;
import com.welrira.settings.DefaultSettingsStore;
import com.welrira.settings.PersistentRegistryKeys;
import com.welrira.settings.PersistentSettingsStore;
import com.welrira.settings.RegistryKeys;
import com.welrira.ui.activity.dialogs.BaseDialog;
import com.welrira.ui.activity.dialogs.BetaVersionDialog;
import com.welrira.ui.activity.dialogs.GPSAvailabilityDialog;
import com.welrira.ui.activity.dialogs.LegacyRestoreDialog;
import com.welrira.ui.activity.marketing.MarketingActivity;
import com.welrira.ui.activity.menus.PostEmailStoredData;
import com.welrira.ui.activity.menus.settings.ServiceCodeActions;
import com.welrira.ui.activity.registration.OrangeWizardEntryPoint;
import com.welrira.ui.activity.registration.RegistrationActivity2;
import com.welrira.ui.activity.registration.RegistrationNewAccountEmailMarketActivity;
import com.welrira.ui.activity.registration.WizardEntryPointActivity;
import com.welrira.utils.Formatter;

import java.util.Iterator;
import java.util.List;

public abstract class LaunchFlowActivity extends BaseActivity implements BetaVersionDialog.BetaVersionListener, GPSAvailabilityDialog.GPSAvailabilityListener, LegacyRestoreDialog.Listener {
	/**
	 * The dialog-shown and post-email keys are also written as literals in onCreate and
	 * onSaveInstanceState, so renaming a key means changing both places.
	 */
	private static final String STATE_PROCEED_FIRED = "state.proceed_fired";
	private static final String STATE_DIALOG_SHOWN = "state.dialog.shown";
	/**
	 * Request codes tell the result hooks which launched screen returned.
	 * GPSAvailabilityDialogAction passes 2818 literally, so that value must stay equal to
	 * REQUEST_CODE_ENABLE_GPS.
	 */
	private static final int REQUEST_CODE_ENTER_EMAIL = 2817;
	private static final int REQUEST_CODE_ENABLE_GPS = 2818;
	private static final int REQUEST_CODE_WIZARD = 2819;
	private static final int REQUEST_CODE_LEGACY = 2820;

	private BaseDialog dialog;
	private boolean dialogIsShown;
	private PostEmailStoredData postEmailData;
	private ServiceCodeActions.ServiceCodeEntryData serviceCodeEntry;
	private BackupOptions legacyDataRestoreManager;
	private boolean betaDialogShown;
	/**
	 * Set when the wizard returns, so a later pass through ensureRegisteredAndProceed skips the
	 * GPS prompt.
	 */
	private boolean skipGpsCheck = false;
	private boolean proceedFired;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.updateAppStartup();
		this.updateAppVariant();
		if (!this.isForwarded()) {
			if (savedInstanceState != null) {
				this.postEmailData = (PostEmailStoredData)savedInstanceState.getParcelable("post.email.data");
				this.dialogIsShown = savedInstanceState.getBoolean("state.dialog.shown");
				this.proceedFired = savedInstanceState.getBoolean(STATE_PROCEED_FIRED);
			}

		}
	}
	
	/**
	 * Copies the app variant into the persistent store and removes the old key. Once the key is
	 * removed, hasValue is false and later starts skip the copy. The value written comes from
	 * getAppVariant, not from the removed entry.
	 */
	private void updateAppVariant() {
		DefaultSettingsStore prefs     = getPreferences();
		PersistentSettingsStore persPrefs = getPersistentPreferences();

		if(prefs.hasValue(RegistryKeys.APP_VARIANT)) {
			persPrefs.putString(PersistentRegistryKeys.APP_VARIANT, getAppVariant());
			prefs.remove(RegistryKeys.APP_VARIANT);
		}
	}

	protected void onResume() {
		this.enableFragmentButtons(false);
		// Disables the buttons of any dialog that is showing until onServiceBound enables them
		// again. A dialog flag restored from saved state goes straight on to proceed.
		if (this.dialogIsShown) {
			this.proceedToNextActivity();
		}

		super.onResume();
	}

	protected void onResumeFragments() {
		this.enableFragmentButtons(false);
		super.onResumeFragments();
	}

	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("post.email.data", this.postEmailData);
		outState.putBoolean("state.dialog.shown", this.dialogIsShown);
		outState.putBoolean(STATE_PROCEED_FIRED, this.proceedFired);
	}

	protected boolean onActivityResultPreService(int requestCode, int resultCode, Intent data) {
		// Only the wizard code is handled here. Every path returns false, and the superclass's
		// return value is dropped.
		switch (requestCode) {
			case REQUEST_CODE_WIZARD:
				skipGpsCheck = true;
				break;
			default:
				super.onActivityResultPreService(requestCode, resultCode, data);
				break;
		}
		return false;
	}

	protected void onActivityResultPostService(int requestCode, int resultCode, Intent data) {
		// Both extras are replaced on every result, so a result without data clears the earlier
		// values that subclasses read through getPostEmailData and getServiceCodeEntry.
		if (data != null) {
			this.postEmailData = (PostEmailStoredData)data.getParcelableExtra("post.email.data");
		} else {
			this.postEmailData = null;
		}

		if (data != null) {
			this.serviceCodeEntry = (ServiceCodeActions.ServiceCodeEntryData)data.getParcelableExtra("extra.service.code.data");
		} else {
			this.serviceCodeEntry = null;
		}


		switch(requestCode) {
			case REQUEST_CODE_ENTER_EMAIL:
				// Email entry continues only with RESULT_OK and an entered email. A cancel or an
				// empty result calls forceClose.
				if(resultCode == RESULT_OK && RegistrationNewAccountEmailMarketActivity.isEmailEntered(data)) {
					proceedToNextActivity();
				} else {
					forceClose();
				}
				break;
			case REQUEST_CODE_ENABLE_GPS:
				// The flow continues whatever the user did in location settings; the result code
				// is ignored.
				proceedToNextActivity();
				break;
			case REQUEST_CODE_WIZARD:
				if(resultCode == RESULT_OK) {
					CoreService cs = getContextService();
					cs.wizardCompleted = true;
					proceedToNextActivity();
				} else {
					forceClose();
				}
				break;
			default:
				super.onActivityResultPostService(requestCode, resultCode, data);
		}
	}

	private void proceedToNextActivity() {
		// Once per screen: a result and the rebind on resume both lead here.
		if (!this.proceedFired) {
			this.proceedFired = true;
			this.onProceed();
		}
	}

	protected void onServiceBound(final boolean bindSucceeded, ContextService service) {
		super.onServiceBound(bindSucceeded, service);
		this.legacyDataRestoreManager = service.legacyDataRestore;

		this.enableFragmentButtons(true);
		this.launchNextDialog(service);
	}

	private void launchNextDialog(@Nullable ContextService service) {
		// The notice shows when either flag is set, and includeBlobs picks the update variant. For
		// example, preferences true and blobs false gives isUpdate false. Both flags are cleared
		// first, so the second call from legacyMigrationDialogAction falls through to
		// ensureRegisteredAndProceed.
		if (this.legacyDataRestoreManager != null && (this.legacyDataRestoreManager.includePreferences || this.legacyDataRestoreManager.includeBlobs)) {
			boolean isUpdate = this.legacyDataRestoreManager.includeBlobs;
			this.legacyDataRestoreManager.includePreferences = false;
			this.legacyDataRestoreManager.includeBlobs = false;
			LegacyRestoreDialog.newInstance(isUpdate).show(getSupportFragmentManager(), "legacy.migration.finished.dialog");
		} else {
			this.ensureRegisteredAndProceed(service);
		}

	}

	private void enableFragmentButtons(boolean enable) {
		// Skips fragments that are not a BaseDialog. For each one that holds an AlertDialog, it
		// toggles the negative, positive and neutral buttons. A null or empty fragment list
		// changes nothing.
		List<Fragment> fragments = getSupportFragmentManager().getFragments();
		if (fragments != null) {
			Iterator iterator = fragments.iterator();

			while(true) {
				Fragment fragment;
				do {
					if (!iterator.hasNext()) {
						return;
					}

					fragment = (Fragment)iterator.next();
				} while(!(fragment instanceof BaseDialog));

				Dialog dialog = ((BaseDialog)fragment).getDialog();
				if (dialog instanceof AlertDialog) {
					AlertDialog ad = (AlertDialog)dialog;
					BaseDialog.setViewEnabled(enable, ad.getButton(-2));
					BaseDialog.setViewEnabled(enable, ad.getButton(-1));
					BaseDialog.setViewEnabled(enable, ad.getButton(-3));
				}
			}
		}
	}

	private void ensureRegisteredAndProceed(@Nullable ContextService service) {
		
		// Online: in email mode with no stored email or with a forced nickname, it logs out and
		// starts the wizard at login. Otherwise it proceeds at once for a geo URI, prompts for GPS
		// when the provider is off, or proceeds. Offline: the wizard at login if an email is
		// stored in email mode, otherwise wizard or marketing.
		if (service.registrationStore.isOnline()) {
			
			// Moves the email from the default store to the persistent store, so the check below
			// reads only the persistent value.
			if (this.getPreferences().hasValue(RegistryKeys.REGISTRATION_EMAIL)) {
				this.getPersistentPreferences().putString(PersistentRegistryKeys.REGISTRATION_EMAIL, this.getPreferences().getString(RegistryKeys.REGISTRATION_EMAIL));
				this.getPreferences().remove(RegistryKeys.REGISTRATION_EMAIL);
			}

			if (RegistrationMode.EMAIL.msisdn && (!this.getPersistentPreferences().hasValue(PersistentRegistryKeys.REGISTRATION_EMAIL) || this.getPreferences().getBoolean(RegistryKeys.FORCE_NICKNAME))) {
					service.registrationStore.logout(true);
					this.startWizard(true);
					return;
			} else {
				if (GeoUri.isGeoUri(this.getIntent().getData())) {
					this.proceedToNextActivity();
					return;
				}

				LocationManager lm = (LocationManager)this.getSystemService(Context.LOCATION_SERVICE);
				// The prompt is shown only while the screen is resumed. When it is not resumed,
				// the flow proceeds without asking.
				if (!this.skipGpsCheck && !lm.isProviderEnabled(LocationManager.GPS_PROVIDER) && this.getResumed()) {
					GPSAvailabilityDialog gpsAvailabilityDialog = new GPSAvailabilityDialog();
					gpsAvailabilityDialog.show(this.getSupportFragmentManager(), "gps_availability_dialog");
					return;
				}

				this.proceedToNextActivity();
				return;
			}
		} else if (RegistrationMode.EMAIL.msisdn && this.getPersistentPreferences().hasValue(PersistentRegistryKeys.REGISTRATION_EMAIL)) {
			this.startWizard(true);
			return;
		}

		this.startWizardOrMarketing();
	}

	private void startWizardOrMarketing() {
		PersistentSettingsStore store = getPersistentPreferences();
		// Marketing shows only once: the flag is cleared before starting it, so the next pass goes
		// to the wizard.
		if(store.getBoolean(PersistentRegistryKeys.SHOW_MARKETING_SCREENS)) {
			store.putBoolean(PersistentRegistryKeys.SHOW_MARKETING_SCREENS, false);
			onMarketingStarted();
			startMarketingActivity();
		} else {
			startWizard();
		}
	}

	protected void onMarketingStarted() {
	}

	private void startWizard() {
		startWizard(false);
	}


	private void startMarketingActivity() {
        MarketingActivity.start(this);
	}

	/**
	 * Null by default. A subclass returning a non-empty id has it passed to the wizard as the
	 * service.id extra.
	 */
	public String getServiceId() {
		return null;
	}

	private void startWizard(boolean forceLogin) {
        getContextService().wizardCompleted = false;
		String serviceId = getServiceId();

		// The default entry point. A null flavor, or one the switch does not list, keeps this
		// class.
		Class<?> wizardEntryPointActitvity = WizardEntryPointActivity.class;
		Flavor flavor = Flavor.getCurrent();
		if (flavor != null) {
			switch (flavor) {
				case PLUS:
					wizardEntryPointActitvity = WizardEntryPointActivity.class;
					break;
				case ORANGE:
					wizardEntryPointActitvity = OrangeWizardEntryPoint.class;
					break;
				case TMOBILE_NAVI:
					wizardEntryPointActitvity = WizardEntryPointActivity.class;
					break;
				case PLAY:
					wizardEntryPointActitvity = RegistrationActivity2.class;
					break;
			}
		}
        Intent intent = new Intent(this, wizardEntryPointActitvity);
		if (!Formatter.isEmpty(serviceId)) {
			intent.putExtra("service.id", serviceId);
		}

        intent.putExtra("extra.proceed.to.login", forceLogin);
		startActivityForResult(intent, REQUEST_CODE_WIZARD);
	}

	protected void onPause() {
		if (this.dialog != null) {
			this.dialog.dismissAllowingStateLoss();
		}

		super.onPause();
	}

	protected PostEmailStoredData getPostEmailData() {
		return this.postEmailData;
	}

	protected ServiceCodeActions.ServiceCodeEntryData getServiceCodeEntry() {
		return this.serviceCodeEntry;
	}

	public void GPSAvailabilityDialogAction(GPSAvailabilityDialog.Button but) {
		// Positive opens the system location settings under the GPS request code, whose result
		// then proceeds. Negative proceeds without GPS.
		switch(but) {
			case POSITIVE:
				Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
				this.startActivityForResult(intent, 2818);
				break;
			case NEGATIVE:
				this.proceedToNextActivity();
		}

	}

	protected abstract void onProceed();

	public void betaVersionDialogAction(BetaVersionDialog.Button b) {
		switch(b) {
			case POSITIVE:
				this.launchNextDialog(this.getContextService());
		}

	}

	public void legacyMigrationDialogAction() {
		this.launchNextDialog(this.getContextService());
	}

	/**
	 * Returns false when no service is bound. Otherwise it either logs in with fixed values and
	 * proceeds, or makes the same wizard-or-marketing choice as the offline path.
	 */
	public boolean onFakeRegistrationChosen(boolean useChinaLogin) {
		CoreService service = this.getContextService();
		if (service == null) {
			return false;
		} else {
			if (useChinaLogin) {
				service.registrationStore.login("012345678901234567", "0123456789", true);
				this.proceedToNextActivity();
			} else if (RegistrationMode.EMAIL.msisdn && this.getPersistentPreferences().hasValue(PersistentRegistryKeys.REGISTRATION_EMAIL)) {
				this.startWizard(true);
			} else {
				this.startWizardOrMarketing();
			}

			return true;
		}
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	protected void updateAppStartup() {
        PersistentSettingsStore pref = getPersistentPreferences();
		// The incremented count is written only while CAN_UPDATE_STARTUPS_COUNT is true, and the
		// flag is then cleared. For example, a stored 4 with the flag set becomes 5, and later
		// starts leave it at 5 until the flag is set again.
		int val = pref.getInt(PersistentRegistryKeys.APP_STARTUP_COUNT);
		val++;
		if(getPreferences().getBoolean(RegistryKeys.CAN_UPDATE_STARTUPS_COUNT)) {
			getPersistentPreferences().putInt(PersistentRegistryKeys.APP_STARTUP_COUNT, val);
			getPreferences().putBoolean(RegistryKeys.CAN_UPDATE_STARTUPS_COUNT, false);
		}
	}
}

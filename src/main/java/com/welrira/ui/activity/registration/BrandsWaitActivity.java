/*
 * Shows a wait screen whose Next button starts in progress while registration runs, then offers
 * the profile's trial package. When the service binds after a refresh and the registration store
 * is offline, onDismiss either asks for Wi-Fi to be turned off (MSISDN mode) or submits
 * registration. submitRegistration sets nextPressed, which isInProgress reports.
 * onRegistrationError clears that flag, the stored credentials and the button state. When
 * registration is done with a trial package, the package is found by provider and package index
 * and is opened either directly or after a yes/no prompt.
 */
package com.welrira.ui.activity.registration;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.welrira.Orange.R;
import com.welrira.RegistrationMode;
import com.welrira.exceptions.JobException;
import com.welrira.net.protocol.objects.NamedPackageList;
import com.welrira.net.protocol.objects.PurchaseProduct;
import com.welrira.net.protocol.objects.TrialPackage;
import com.welrira.services.context.ContextService;
import com.welrira.services.core.CoreService;
import com.welrira.ui.activity.core.WiFiControlSupportActivity;
import com.welrira.utils.Formatter;
import com.welrira.view.AlertDialogBuilder;
import com.welrira.view.ProgressButton;

public class BrandsWaitActivity extends RegistrationRequestActivity {
	/**
	 * Set when registration is submitted and cleared on a registration error; isInProgress returns
	 * it.
	 */
	private boolean nextPressed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.brands_registration_wait_cover);
		final ProgressButton button = (ProgressButton) findViewById(R.id.nextButton);
		button.showProgress();
	}
	
	@Override
	protected void onServiceBound(boolean refreshed, ContextService service) {
		super.onServiceBound(refreshed, service);
		final boolean online = service.registrationStore.isOnline();
		// Only a refreshed binding with the store offline starts anything here; an online store
		// leaves the screen as it is.
		if (refreshed && !online) {
			onDismiss();
		} 
	}

	@Override
	protected final void submitRegistration() {
		// Set before calling the superclass, so isInProgress already reports true while the
		// submission runs.
		nextPressed = true;
		final ProgressButton button = (ProgressButton) findViewById(R.id.nextButton);
		button.showProgress();
		button.setEnabled(false);
		super.submitRegistration();
	}
	
	protected void onDismiss() {
		// In MSISDN mode the method returns after requesting Wi-Fi off and does not submit
		// registration itself.
		if (RegistrationMode.MSISDN.msisdn) {
			WiFiControlSupportActivity.requestWiFiDisableSilently(this, getString(R.string.do_wifi_disabled));
			return;
		}
		submitRegistration();
	}

	public static void launch(Activity activity) {
		final Intent intent = new Intent(activity, BrandsWaitActivity.class);
		// 6144 is the request code GhostRegistrationActivity answers by passing this screen's
		// result up and finishing.
		activity.startActivityForResult(intent, 6144);
	}
	
	@Override
	protected final void onRegistrationDone() {
		if (profile != null && profile.trialPackage != null) {
			final TrialPackage trialPackage = profile.trialPackage;
			// providerIndex picks a NamedPackageList from profile.items and packageIndex picks a
			// product inside it; an entry of another type makes the cast throw ClassCastException.
			final NamedPackageList packageList = (NamedPackageList) profile.items[trialPackage.providerIndex];
			final PurchaseProduct packageItem = (PurchaseProduct) packageList.items[trialPackage.packageIndex];
			final String prePrompt = trialPackage.prePrompt;
			// A non-blank prePrompt becomes a non-cancelable dialog where Yes opens the package
			// and No finishes the activity; a blank prompt opens the package at once.
			if (Formatter.isNotBlank(prePrompt))
				new AlertDialogBuilder(this)
						.setMessage(prePrompt)
						.setPositiveButton(R.string.yes, new ConfirmClickListener(BrandsWaitActivity.this, packageItem))
						.setNegativeButton(R.string.no, new CancelClickListener(BrandsWaitActivity.this))
						.setCancelable(false)
						.show();
			else
				openService(packageItem);
		} else {
			super.onRegistrationDone();
		}
	}	

	@Override
	protected final boolean isDetailsAsDialog() {
		return true;
	}

	@Override
	protected final String getLoginName() {
		return null;
	}

	@Override
	protected final boolean isInProgress() {
		return nextPressed;
	}

	@Override
	protected final void onRegistrationError(JobException error) {
		// With no service bound, the error is ignored entirely and the superclass handler is not
		// called.
		final CoreService service = getContextService();
		if (service != null) {
			// Credentials are cleared and the button reset to Continue with nextPressed false, so
			// onNext can submit again.
			service.registrationStore.clearCredentials();
			ProgressButton button = (ProgressButton) findViewById(R.id.nextButton);
			button.setInProgress(false);
			button.setText(R.string.do_continue);
			nextPressed = false;
			super.onRegistrationError(error);
		}
	}

	@Override
	protected final void onPurchaseSucceeded(PurchaseProduct product, String password, boolean forwardLogin) {
		showPurchaseDialog(product, 
				null,
				true,
				password, 
				forwardLogin);
	}
	
	/**
	 * Called from ConfirmClickListener; the prompt is dismissed before the package is opened.
	 */
	final void dismissAndAccept(PurchaseProduct packageItem, DialogInterface dialog) {
		dialog.dismiss();
		openService(packageItem);
	}

	public void onNext(View v) {
		// Goes through onDismiss so that the MSISDN branch and subclass overrides, such as the
		// OAuth sign-in, also apply to a button press.
		onDismiss();
	}
}

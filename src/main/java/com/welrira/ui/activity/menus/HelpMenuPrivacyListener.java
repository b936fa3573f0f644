/*
 * Handles a click by first logging a privacy-policy tracking event through the help menu activity,
 * then starting RegulationsInfoActivity in privacy-policy mode with that activity as the context.
 */
package com.welrira.ui.activity.menus;

import android.view.View;

import com.welrira.services.tracker.Label;
import com.welrira.ui.activity.core.RegulationsInfoActivity;

/**
 * A {@link View.OnClickListener} implementation which will
 * open Privacy Policy window when clicked.
 */
final class HelpMenuPrivacyListener implements View.OnClickListener {

	private final HelpMenuActivity activity;

	HelpMenuPrivacyListener(HelpMenuActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View button) {
		this.activity.trackEvent(Label.PRIVACY_POLICY);
		RegulationsInfoActivity.start(this.activity, RegulationsInfoActivity.Mode.PRIVACY_POLICY);
	}

}

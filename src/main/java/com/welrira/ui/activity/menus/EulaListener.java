/*
 * Help-menu click listener: each click records a TERMS_OF_USE tracking event, then starts
 * RegulationsInfoActivity in EULA mode from the same activity.
 */
package com.welrira.ui.activity.menus;

import android.view.View;

import com.welrira.services.tracker.Label;
import com.welrira.ui.activity.core.RegulationsInfoActivity;

/**
 * Opens the terms of use.
 */
final class EulaListener implements View.OnClickListener {

	private final HelpMenuActivity activity;

	EulaListener(HelpMenuActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View button) {
		this.activity.trackEvent(Label.TERMS_OF_USE);
		RegulationsInfoActivity.start(this.activity, RegulationsInfoActivity.Mode.EULA);
	}
}

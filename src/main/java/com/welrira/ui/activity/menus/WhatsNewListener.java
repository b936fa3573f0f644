/*
 * Help-menu click listener that records a WHATS_NEW tracking event, then shows WhatsNewDialog
 * through the activity's support fragment manager under the tag "dialog".
 */
package com.welrira.ui.activity.menus;

import android.view.View;

import com.welrira.services.tracker.Label;
import com.welrira.ui.activity.menus.dialogs.WhatsNewDialog;

/**
 * Shows what is new in this version.
 */
final class WhatsNewListener implements View.OnClickListener {

	private final HelpMenuActivity activity;

	WhatsNewListener(HelpMenuActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View button) {
		this.activity.trackEvent(Label.WHATS_NEW);
		WhatsNewDialog.newInstance().show(this.activity.getSupportFragmentManager(), "dialog");
	}
}

/*
 * Click listener bound to one HelpMenuActivity that hands every click to openAbout, whichever view
 * was clicked.
 */
package com.welrira.ui.activity.menus;

import android.view.View;

/**
 * Opens the about screen.
 */
final class AboutProgramListener implements View.OnClickListener {

	private final HelpMenuActivity activity;

	AboutProgramListener(HelpMenuActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View button) {
		this.activity.openAbout();
	}
}

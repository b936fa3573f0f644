/*
 * On a dialog button click, starts SettingsAccountServicesActivity's purchase flow from the main
 * menu activity, passing the post-registration category and the OK action. The dialog and the
 * button index are ignored.
 */
package com.welrira.ui.activity.menus;

import android.content.DialogInterface;

import com.welrira.services.tracker.Action;
import com.welrira.services.tracker.Category;
import com.welrira.ui.activity.menus.settings.SettingsAccountServicesActivity;

final class PostRegistrationOkListener implements DialogInterface.OnClickListener {
	private final MainMenuActivity activity;

	PostRegistrationOkListener(MainMenuActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		SettingsAccountServicesActivity.startPurchase(activity, Category.POST_REGISTRATION, Action.OK);
	}
}

/*
 * Whenever the dialog button is clicked, sends a tracking event with the post-registration
 * category and the cancel action, built on the activity's application. The dialog and the button
 * index are ignored.
 */
package com.welrira.ui.activity.menus;

import android.content.DialogInterface;

import com.welrira.services.tracker.Action;
import com.welrira.services.tracker.Category;
import com.welrira.services.tracker.EventHitBuilder;

final class PostRegistrationCancelListener implements DialogInterface.OnClickListener {
	private final MainMenuActivity activity;

	PostRegistrationCancelListener(MainMenuActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		new EventHitBuilder(activity.getApplication()).withCategory(Category.POST_REGISTRATION).withAction(Action.CANCEL).send();
	}
}

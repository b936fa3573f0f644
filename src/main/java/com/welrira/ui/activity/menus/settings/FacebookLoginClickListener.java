/*
 * Handles the Facebook login entry: it tracks the click, brings the presenter's login state up to
 * date with the current token, then shows the Facebook dialog fragment.
 */
package com.welrira.ui.activity.menus.settings;

import android.view.View;

import com.facebook.AccessToken;
import com.welrira.services.tracker.Label;

final class FacebookLoginClickListener implements View.OnClickListener {
    private final SettingsAccountActivity activity;

    FacebookLoginClickListener(SettingsAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.trackMenuEvent(Label.FB);
        // Setting verbose first makes any state change below run with a progress dialog and end
        // with a connection toast.
        activity.accountPresenter.verbose = true;
        // If the token's validity already matches the stored state, no job starts and only the
        // dialog appears.
        activity.accountPresenter.updateLoginState(AccessToken.getCurrentAccessToken(), activity);
        FacebookDialogFragment.newInstance().show(activity.getSupportFragmentManager(), "facebook_dialog");
    }
}

/*
 * Forwards any click to openMyProfile on the account settings activity it was built with; the
 * clicked view itself is ignored.
 */
package com.welrira.ui.activity.menus.settings;

import android.view.View;

/**
 * Opens the profile screen from the account settings.
 */
final class MyProfileClickListener implements View.OnClickListener {
    private final SettingsAccountActivity activity;

    MyProfileClickListener(SettingsAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.openMyProfile();
    }
}

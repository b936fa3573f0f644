/*
 * Opens the account services screen from the settings account view, passing the MENU category and
 * MY_ACCOUNT action that startMyServices receives with the launch.
 */
package com.welrira.ui.activity.menus.settings;

import android.view.View;

import com.welrira.services.tracker.Action;
import com.welrira.services.tracker.Category;

final class MyAccountServicesClickListener implements View.OnClickListener {
    private final SettingsAccountActivity activity;

    MyAccountServicesClickListener(SettingsAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        SettingsAccountServicesActivity.startMyServices(this.activity, Category.MENU, Action.MY_ACCOUNT);
    }
}

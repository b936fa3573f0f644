/*
 * Click listener that sends the settings account view's action to the owning activity's
 * openEmailRegistration.
 */
package com.welrira.ui.activity.menus.settings;

import android.view.View;

final class SettingsAccountActionClickListener implements View.OnClickListener {
    private final SettingsAccountActivity activity;

    SettingsAccountActionClickListener(SettingsAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.openEmailRegistration();
    }
}

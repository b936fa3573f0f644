/*
 * Click handler that launches ServiceRequestActivity, passing its captured settings debug activity
 * as the starting context.
 */
package com.welrira.ui.activity.menus.settings.debug;

import android.view.View;

import com.welrira.ui.activity.registration.ServiceRequestActivity;

final class RegistrationClickListener implements View.OnClickListener {
    private final SettingsDebugActivity activity;

    @Override
    public final void onClick(View v) {
        ServiceRequestActivity.launch(activity);
    }

    RegistrationClickListener(SettingsDebugActivity activity) {
        this.activity = activity;
    }
}

/*
 * Handles the service-code entry: it records a CODE menu event, then opens ServiceCodeActivity.
 */
package com.welrira.ui.activity.menus.settings;

import android.view.View;

import com.welrira.services.tracker.Label;

final class ServiceCodeClickListener implements View.OnClickListener {
    private final SettingsAccountActivity activity;

    ServiceCodeClickListener(SettingsAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Tracking runs first, so the event is recorded even though the launch follows.
        activity.trackMenuEvent(Label.CODE);
        ServiceCodeActivity.start(activity);
    }
}

/*
 * Click handler that asks its settings debug activity to request trial messages; it keeps only the
 * activity passed in at construction.
 */
package com.welrira.ui.activity.menus.settings.debug;

import android.view.View;

final class ActivityRefreshClickListener implements View.OnClickListener {
    private final SettingsDebugActivity activity;

    @Override
    public final void onClick(View v) {
        activity.requestTrialMessages();
    }

    ActivityRefreshClickListener(SettingsDebugActivity activity) {
        this.activity = activity;
    }
}

/*
 * Click listener that starts a new CustomFeatureFailureThread for the owning activity; each click
 * starts its own thread.
 */
package com.welrira.ui.activity.menus.settings;

import android.view.View;

final class SettingsAccountRunClickListener implements View.OnClickListener {
    private final SettingsAccountActivity activity;

    SettingsAccountRunClickListener(SettingsAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        new CustomFeatureFailureThread(activity).start();
    }
}

package com.welrira.ui.activity.menus.settings.debug;

import android.view.View;

/**
 * Starts a new FirebaseTokenFetcher thread on each click; earlier threads are not stopped.
 */
final class StartThreadClickListener implements View.OnClickListener {
    private final SettingsDebugActivity activity;

    @Override
    public final void onClick(View v) {
        new FirebaseTokenFetcher(activity).start();
    }

    StartThreadClickListener(SettingsDebugActivity activity) {
        this.activity = activity;
    }
}

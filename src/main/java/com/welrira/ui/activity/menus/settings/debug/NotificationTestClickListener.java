/*
 * Click handler that creates an offline notifier for the activity, keeps no reference to it, and
 * then triggers the static onAppStart hook. It is the counterpart of
 * NotificationCancelClickListener.
 */
package com.welrira.ui.activity.menus.settings.debug;

import android.view.View;

import com.welrira.services.notifications.OfflineNotifier;

final class NotificationTestClickListener implements View.OnClickListener {
    private final SettingsDebugActivity activity;

    @Override
    public final void onClick(View v) {
        SettingsDebugActivity activity = this.activity;
        new OfflineNotifier(activity);
        OfflineNotifier.onAppStart();
    }

    NotificationTestClickListener(SettingsDebugActivity activity) {
        this.activity = activity;
    }
}

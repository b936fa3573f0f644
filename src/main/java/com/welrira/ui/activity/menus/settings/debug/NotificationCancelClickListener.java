/*
 * Click handler that creates an offline notifier for the activity, keeps no reference to it, and
 * then calls the static onAppStop hook. NotificationTestClickListener does the same with
 * onAppStart.
 */
package com.welrira.ui.activity.menus.settings.debug;

import android.view.View;

import com.welrira.services.notifications.OfflineNotifier;

final class NotificationCancelClickListener implements View.OnClickListener {
    private final SettingsDebugActivity activity;

    @Override
    public final void onClick(View v) {
        SettingsDebugActivity activity = this.activity;
        new OfflineNotifier(activity);
        OfflineNotifier.onAppStop();
    }

    NotificationCancelClickListener(SettingsDebugActivity activity) {
        this.activity = activity;
    }
}

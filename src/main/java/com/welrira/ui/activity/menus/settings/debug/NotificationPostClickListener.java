/*
 * Builds a notification on the important channel that opens NotificationActivity when tapped. It
 * posts the notification through the activity's handler three seconds after the click.
 */
package com.welrira.ui.activity.menus.settings.debug;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.view.View;

import com.welrira.Orange.R;
import com.welrira.net.protocol.objects.LightSettings;
import com.welrira.services.notifications.NaviNotificationCompat;
import com.welrira.services.notifications.NotificationActivity;

final class NotificationPostClickListener implements View.OnClickListener {
    private final SettingsDebugActivity activity;

    @Override
    public final void onClick(View v) {
        SettingsDebugActivity activity = this.activity;
        // Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier pending intent for the same
        // target before making a new one, so each click replaces it.
        PendingIntent pendingIntent = PendingIntent.getActivity(activity, 0, new Intent(activity, NotificationActivity.class), PendingIntent.FLAG_CANCEL_CURRENT);

        NaviNotificationCompat.NaviNotificationChannel channel = NaviNotificationCompat.NaviNotificationChannel.IMPORTANT_CHANNEL;
        NotificationCompat.Builder builder = NaviNotificationCompat.createChannel(activity, channel);
        // The accent colour is applied only on Lollipop, API 21, and newer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //noinspection deprecation
            builder.setColor(activity.getResources().getColor(R.color.navi_accented));
        }
        // Lights, vibration and sound all go through the channel helpers with the same channel.
        // The vibration pattern alternates off and on times in milliseconds: wait 50, buzz 100,
        // pause 100, buzz 100.
        NaviNotificationCompat.applyLights(activity, builder, new LightSettings(16776960), channel);
        NaviNotificationCompat.applyVibration(activity, builder, new long[]{50, 100, 100, 100}, channel);
        NaviNotificationCompat.applySound(activity, builder, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), channel);
        builder.setContentTitle(activity.getString(R.string.name));
        // Auto-cancel removes the notification once the user taps it.
        builder.setAutoCancel(true);
        builder.setContentText(activity.getString(R.string.notification_prompt));
        builder.setSmallIcon(R.drawable.notify);

        builder.setContentIntent(pendingIntent);

        Notification notification = builder.build();

        // The notification is fully built now and only the posting waits 3000 ms, via a lambda
        // that captures the activity and the built notification.
        activity.handler.postDelayed(() -> SettingsDebugActivity.showNotification(activity, notification), 3000);
    }

    NotificationPostClickListener(SettingsDebugActivity activity) {
        this.activity = activity;
    }
}

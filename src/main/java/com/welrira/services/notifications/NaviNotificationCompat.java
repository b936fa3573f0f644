/*
 * Static helpers that let the same notification code run on systems with and without notification
 * channels. createChannel registers a channel from a NaviNotificationChannel entry and returns a
 * builder bound to it. applyLights, applyVibration and applySound then put each setting on that
 * channel on newer systems, or on the builder on older ones. The channel path is taken only when
 * both the device and the app's target SDK are at Android O or above. notify and
 * cancelNotification wrap the system manager and do nothing when it is unavailable.
 */
package com.welrira.services.notifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.welrira.Orange.R;
import com.welrira.net.protocol.objects.LightSettings;

public final class NaviNotificationCompat {

    public static NotificationCompat.Builder createChannel(Context context, NaviNotificationChannel naviChannel) {
        // The builder is created unconditionally, so callers get a usable builder even below
        // Android O or when the manager is missing and no channel is registered.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        // Both checks are needed: channels apply only when the device runs O or later and the app
        // also targets O or later. Otherwise channel setup and the builder's channel id are
        // skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.O) {
            final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                final NotificationChannel channel = new NotificationChannel(naviChannel.channelId, context.getString(naviChannel.nameResId), naviChannel.importance);
                // The entry's alerting flag drives both vibration and lights. For example,
                // IMPORTANT_CHANNEL turns them on while SILENT_CHANNEL leaves them off.
                channel.enableVibration(naviChannel.alerting);
                channel.enableLights(naviChannel.alerting);

                // The channel id is set on the builder so that notifications built from it are
                // posted to this channel.
                builder.setChannelId(naviChannel.channelId);
                manager.createNotificationChannel(channel);
            }
        }
        return builder;
    }

    public static void applyLights(Context context, NotificationCompat.Builder builder, LightSettings settings, NaviNotificationChannel naviChannel) {
        // On the channel path only the color is used. The on and off durations in settings reach
        // the notification only through builder.setLights on older systems.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.O) {
            final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                // createChannel must already have registered this channel id, because the fetched
                // channel is used directly. The changed object is then submitted again through
                // createNotificationChannel, as in the vibration and sound helpers.
                final NotificationChannel channel = manager.getNotificationChannel(naviChannel.channelId);
                channel.setLightColor(settings.argb);
                manager.createNotificationChannel(channel);
            }
        }
        else {
            builder.setLights(settings.argb, settings.onMillis, settings.offMillis);
        }
    }

    public static void applyVibration(Context context, NotificationCompat.Builder builder, long[] vibration, NaviNotificationChannel naviChannel) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.O) {
            final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                final NotificationChannel channel = manager.getNotificationChannel(naviChannel.channelId);
                channel.setVibrationPattern(vibration);
                manager.createNotificationChannel(channel);
            }
        }
        else {
            builder.setVibrate(vibration);
        }
    }

    public static void applySound(Context context, NotificationCompat.Builder builder, Uri sound, NaviNotificationChannel naviChannel) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.O) {
            final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                final NotificationChannel channel = manager.getNotificationChannel(naviChannel.channelId);
                // Channels take audio attributes together with the sound URI, so the sound is
                // attached with notification usage attributes.
                channel.setSound(sound, new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).setContentType(AudioAttributes.CONTENT_TYPE_UNKNOWN).build());
                manager.createNotificationChannel(channel);
            }
        }
        else {
            builder.setSound(sound);
        }
    }

    /**
     * A missing NotificationManager makes this a silent no-op, as it does in cancelNotification.
     */
    public static void notify(Context context, Notification notification, int id) {
        final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.notify(id, notification);
        }
    }

    public static void cancelNotification(Context context, int id) {
        final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancel(id);
        }
    }

    /**
     * Fixed set of channels. Each carries a channel id, a string resource for its user-visible
     * name, whether it vibrates and lights up, and a NotificationManager importance level. Both
     * roaming protector entries share one name resource but have distinct ids.
     */
    @SuppressWarnings("deprecation")
    public enum NaviNotificationChannel {
        ONLINE_NOTIFICATION_CHANNEL("navi_online_channel", R.string.online_notification_name, true, NotificationManager.IMPORTANCE_DEFAULT),
        MAIN_CHANNEL("navi_main", R.string.main_notification_name, false, NotificationManager.IMPORTANCE_LOW),
        SILENT_CHANNEL("navi_silent", R.string.silent_notification_name, false, NotificationManager.IMPORTANCE_MIN),
        IMPORTANT_CHANNEL("navi_important", R.string.important_notification_name, true, NotificationManager.IMPORTANCE_HIGH),
        ROAMING_PROTECTOR_CHANNEL("roaming_protector", R.string.roaming_protector, true, NotificationManager.IMPORTANCE_DEFAULT),
        ROAMING_PROTECTOR_NOTIFY_CHANNEL("roaming_protector_notify", R.string.roaming_protector, true, NotificationManager.IMPORTANCE_DEFAULT),
        BLUETOOTH_CHANNEL("navi_blutooth", R.string.bluetooth_notification_name, false, NotificationManager.IMPORTANCE_DEFAULT);

        private final int importance;
        /**
         * Public because createChannel and the apply helpers all read it, both to register the
         * channel and to look it up again.
         */
        public final String channelId;
        private final int nameResId;
        private final boolean alerting;

        NaviNotificationChannel(String channelId, int nameResId, boolean alerting, int importance) {
            this.channelId = channelId;
            this.nameResId = nameResId;
            this.alerting = alerting;
            this.importance = importance;
        }
    };
}

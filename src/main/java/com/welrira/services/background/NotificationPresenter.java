/*
 * Builds and posts the three background notifications on the important channel, each under its own
 * fixed identifier (10, 11 and 9). buildNotification sets the title, text, auto-cancel, a
 * broadcast content intent and the small icon. It then applies lights, vibration and the default
 * notification sound through the channel-aware helpers and returns the built notification.
 */
package com.welrira.services.background;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.support.v4.app.NotificationCompat;

import com.welrira.Orange.R;
import com.welrira.net.protocol.objects.LightSettings;
import com.welrira.services.notifications.NaviNotificationCompat;
import com.welrira.ui.utils.ColorCompat;

public final class NotificationPresenter implements BackgroundNotifier {
	private final Context context;

	public NotificationPresenter(Context context) {
		this.context = context;
	}

	@Override
	public final void showShouldBeClosedNotification() {
		// "%s %s" joins name and suffix with one space, giving "<name> <suffix>"; the autostart
		// title below uses the name alone.
		final String title = String.format("%s %s", context.getString(R.string.name), context.getString(R.string.should_be_closed_title_suffix));
		postNotification(buildNotification(title, context.getString(R.string.should_be_closed_message)), 10);
	}

	@Override
	public final void showAutostopNotification() {
		final String title = String.format("%s %s", context.getString(R.string.name), context.getString(R.string.autostop_title_suffix));
		postNotification(buildNotification(title, context.getString(R.string.autostop_message)), 11);
	}

	@Override
	public final void showAutostartNotification() {
		final String title = context.getString(R.string.name);
		postNotification(buildNotification(title, context.getString(R.string.autostart_message)), 9);
	}

	private void postNotification(final Notification notification, int identifier) {
		NaviNotificationCompat.notify(context, notification, identifier);
	}

	private Notification buildNotification(String title, String message) {
		final NaviNotificationCompat.NaviNotificationChannel channel = NaviNotificationCompat.NaviNotificationChannel.IMPORTANT_CHANNEL;

		NotificationCompat.Builder builder = NaviNotificationCompat
				.createChannel(context, channel)
				.setContentTitle(title)
				.setContentText(message)
				.setAutoCancel(true)
				.setContentIntent(PendingIntent.getBroadcast(context, 0, new Intent(""), 0))
				.setSmallIcon(R.drawable.notify);

		// The LED colour comes from the navi_default colour resource, read through ColorCompat.
		LightSettings ledsSettings = new LightSettings(ColorCompat.getColor(context.getResources(), R.color.navi_default));

		NaviNotificationCompat.applyLights(context, builder, ledsSettings, channel);
		// The lights, vibration and sound helpers all receive the same channel that created the
		// builder.
		NaviNotificationCompat.applyVibration(context, builder, new long[]{50, 100, 100, 100}, channel);
		NaviNotificationCompat.applySound(context, builder, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), channel);

		Notification notification = builder.build();
		// Auto-cancel is set on the built notification's flags as well as through the builder.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		return notification;
	}
}

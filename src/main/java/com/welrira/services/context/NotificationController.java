/*
 * Keeps a single ongoing notification in step with the context source. updateIntent remembers the
 * tapped-notification intent and posts the notification. onStateChanged re-posts it with that
 * remembered intent whenever a non-null state arrives. The text comes from the source's account
 * key. Both entry points are synchronized, so lastIntent and posting cannot interleave.
 */
package com.welrira.services.context;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;

import com.welrira.Orange.R;
import com.welrira.net.protocol.objects.MessageSet;
import com.welrira.services.notifications.NaviNotificationCompat;
import com.welrira.utils.Formatter;

public final class NotificationController implements ContextController.StateListener {
	private final Context context;
	final ContextController source;
	private Intent lastIntent;
	
	public NotificationController(Context context, ContextController source) {
		this.context = context;
		this.source = source;
	}
	
	public final synchronized void updateIntent(Intent intent) {
		lastIntent = intent;
		showNotification(intent);
	}
	
	@Override
	public final synchronized void onStateChanged(MessageSet set, boolean isCurrent) {
		// Before the first updateIntent there is no intent to reuse, so state changes are ignored
		// until then.
		if (set != null && lastIntent != null) {
			showNotification(lastIntent);
		}
	}
	
	final Notification buildNotification(@NonNull Intent intent) {
		Intent closeIntent = new Intent()
									 .setAction("notification.action.close_app");
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, closeIntent, 0);
		NotificationCompat.Builder builder = NaviNotificationCompat.createChannel(context, NaviNotificationCompat.NaviNotificationChannel.MAIN_CHANNEL);
		String stateSig = source.getAccountKey();
		
		builder
				.setContentTitle(context.getString(R.string.name))
				.addAction(R.drawable.close_app, context.getResources().getString(R.string.close_application), pendingIntent)
				.setContentText(Formatter.isNotBlank(stateSig) ? Formatter.stripHtml(stateSig).trim() : "")
				.setContentInfo("")
				.setWhen(System.currentTimeMillis())
				.setSmallIcon(R.drawable.notify)
				.setOngoing(true)
				.setPriority(NotificationCompat.PRIORITY_MAX)
				.setContentIntent(PendingIntent.getActivity(context, 0, new Intent(intent)
																				.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), PendingIntent.FLAG_CANCEL_CURRENT));
		
		// setColor is applied only on API 21 and above.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// tint with the accent colour where supported
			builder.setColor(context.getResources()
									 .getColor(R.color.navi_accented));
		}
		
		return builder.build();
	}
	
	private void showNotification(Intent intent) {
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (notificationManager != null) {
			// The fixed id 1 makes every call replace the same notification instead of stacking a
			// new one.
			notificationManager.notify(1, buildNotification(intent));
		}
	}
}

/*
 * Static helpers for the roaming protector. They format byte counts and split strings into tokens,
 * and they look up app labels and detect which NetworkInterface is active. Others open an app's
 * system settings page, post or build the protector notifications, and decide whether a data-usage
 * warning text is due.
 */
package com.welrira.roamingprotector.light.util;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;

import com.welrira.Orange.R;
import com.welrira.j.platform.api.EnvironmentApi;
import com.welrira.roamingprotector.light.TrafficStore;
import com.welrira.roamingprotector.light.data.NetworkInterface;
import com.welrira.services.notifications.NaviNotificationCompat;
import com.welrira.utils.Formatter;

import java.util.StringTokenizer;

public final class NotificationHelper {
	private static final long[] VIBRATION_PATTERN = { 50, 100, 100, 100 };	

	@SuppressLint("DefaultLocale")
	public static String formatBytes(double bytes) {
		String suffix;
		if (bytes < 1024) {
			suffix = "B";
		} else if (bytes < 1024 * 1024) {
			bytes /= 1024;
			suffix = "KB";
		} else if (bytes < 1024 * 1024 * 1024) {
			bytes /= 1024 * 1024;
			suffix = "MB";
		} else if (bytes < (long) 1024 * 1024 * 1024 * 1024) {
			bytes /= 1024 * 1024 * 1024;
			suffix = "GB";
		} else {
			bytes /= (long) 1024 * 1024 * 1024 * 1024;
			suffix = "TB";
		}

		return String.format("%.2f %s", bytes, suffix);
	}

	public static String[] tokenize(String input, String delim) {
		StringTokenizer st = new StringTokenizer(input, delim);
		// The array is sized from countTokens, so input that is empty or made only of delimiters
		// gives an empty array.
		String[] res = new String[st.countTokens()];
		int i = 0;
		while (st.hasMoreTokens())
			res[i++] = st.nextToken();
		return res;
	}

	public static String getAppLabel(PackageManager pm, ApplicationInfo info) {
		CharSequence description = pm.getApplicationLabel(info);
		// Falls back to the package name when the package manager gives no label.
		if (description == null)
			description = info.packageName;
		return description.toString();
	}

	public static NetworkInterface getNetworkInterface(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();
		// Returns null when there is no active network, so callers must handle a null interface.
		if (activeNetInfo == null)
			return null;

		int type = activeNetInfo.getType();
		boolean isRoaming = false;
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// roaming is detected by comparing the SIM country with the network country (not on CDMA)
		if (tm != null && tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
			String simCc = tm.getSimCountryIso();
			String networkCc = tm.getNetworkCountryIso();
			// Blank country codes leave isRoaming false. A SIM code of "de" against a network code
			// of "fr" gives roaming, and case is ignored.
			if (Formatter.isNotBlank((CharSequence) simCc) && Formatter.isNotBlank((CharSequence) networkCc))
				isRoaming = !simCc.equalsIgnoreCase(networkCc);
		}
		return NetworkInterface.fromType(type, isRoaming);
	}

	@SuppressLint("InlinedApi")
	public static void openAppSettings(Context context, String pkg) {
		Intent intent = new Intent();
		intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		Uri uri = Uri.fromParts("package", pkg, null);
		intent.setData(uri);
		context.startActivity(intent);
	}

	public static void showNotification(Context context, Class<?> activityClazz, String text, String ticker,
			boolean useVibration, boolean useSound, boolean isOngoing, boolean isAutoCancel) {
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Request code 0 combined with FLAG_UPDATE_CURRENT makes repeated calls reuse and update
		// the same PendingIntent.
		int requestCode = 0;
		
		Intent intent = new Intent(context, activityClazz).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(
				context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		NotificationCompat.Builder builder = NaviNotificationCompat
				.createChannel(context, NaviNotificationCompat.NaviNotificationChannel.ROAMING_PROTECTOR_NOTIFY_CHANNEL)
				.setContentTitle(context.getString(R.string.protector_service_title))
				.setContentText(text)
				.setTicker(ticker);
		if (useVibration)
			builder.setVibrate(VIBRATION_PATTERN);
		if (useSound)
			builder.setSound(RingtoneManager
					.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
		builder.setStyle(new NotificationCompat.BigTextStyle().bigText(text));
		
		builder
			.setAutoCancel(isAutoCancel)
			.setContentIntent(contentIntent)
			.setOngoing(isOngoing)
			.setSmallIcon(R.drawable.rp_icon);

		Notification notification = builder.build();
		// The fixed id 6 means each call replaces the notification shown before with this id, so
		// they do not stack.
		nm.notify(6, notification);
	}

	public static final Notification buildNotification(Context context, final Class<?> activity) {
		PendingIntent contentIntent = PendingIntent.getActivity(context,
				0/*requestCode*/, new Intent(context, activity).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),  0/*flags*/);

		NotificationCompat.Builder notificationBuilder = NaviNotificationCompat.createChannel(context, NaviNotificationCompat.NaviNotificationChannel.ROAMING_PROTECTOR_CHANNEL)
				.setContentTitle(context.getString(R.string.protector_service_title))
				.setContentIntent(contentIntent)
				.setOngoing(true)
				.setSmallIcon(R.drawable.rp_icon);
		
		Notification n = notificationBuilder.build();

		return n;
	}

	/**
	 * Returns the warning text, built from the lastTotal figure, or null when no warning is due.
	 * Example: with lastTotal at 2 MB and total at 0.5 MB, the 1 MB threshold check matches and
	 * the base text is returned at once.
	 */
	public static String buildDataWarning(EnvironmentApi env, long lastTotal, long total) {
		String msg = env.getString(R.string.big_data_warning,
				formatBytes(lastTotal));

		for (long tick : RoamingSettings.THRESHOLDS) {
			if (lastTotal > tick && total < tick)
				return msg;
		}

		// otherwise warn only when a 10 MB step has been crossed
		if (lastTotal / (1024 * 1024 * 10) != total / (1024 * 1024 * 10)) {
			if (lastTotal > TrafficStore.getInstance(env).getBigDataLimit())
				msg += "\n\n"
						+ env.getString(R.string.verry_big_data_warning,
								formatBytes(TrafficStore.getInstance(env).getBigDataLimit()));
		} else {
			msg = null;
		}

		return msg;
	}
}

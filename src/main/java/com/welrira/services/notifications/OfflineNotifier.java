/*
 * Schedules and shows reminder notifications that open NotificationActivity, keeping all state in
 * the OFFLINE_NOTIFICATION shared preferences. recordFirstRun stores the first run time.
 * scheduleReminder stores the last touch time and may set an exact alarm for the first prompt.
 * NotificationTriggerReceiver then calls cancelReminder for that alarm, or checkAndNotify for
 * other broadcasts. The first prompt is tracked by the PASSED_-1 flag and the timed reminders by
 * PASSED_0 and PASSED_1. These flags are only ever set to true, so each notification shows at most
 * once and each call shows at most one.
 */
package com.welrira.services.notifications;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.welrira.Orange.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public final class OfflineNotifier {

	/**
	 * Moments for notification after standard trial period ends
     * Order of items in the array describes timed queue
	 */
	private static final long[] REMINDER_DELAYS_MS = {
		1209600000L,
		5184000000L
	};

    /**
     * The moment when OfflineNotifier will be launched for the first time.
     */
    private static final long FIRST_NOTIFICATION_DELAY_MS = 259200000L;

    /**
     * The moment of last notification since app usage.
     */
    private static final long LAST_NOTIFICATION_DELAY_MS = 604800000L;

    /**
     * Application context
     */
    private final Context context;

    /**
     * The context is kept for preference access, notification posting and alarm cancellation.
     */
    public OfflineNotifier(Context context) {
        this.context = context;
    }

    /**
     * Should be called when app enters offline mode for the first time
     * @param context Context
     */
    public static void scheduleReminder(Context context) {
        // The time to show starts FIRST_NOTIFICATION_DELAY_MS after now and may be pushed later so
        // that it lands in daytime.
        final long current = System.currentTimeMillis();

        // A missing first-run record reads as 0, which makes the window check below fail, so no
        // alarm is set until recordFirstRun has run.
        final long firstRun = getSharedPrefs(context).getLong("FIRST_APP_RUN", 0);
        long timeToShow = current + FIRST_NOTIFICATION_DELAY_MS;

        // we should fire between 06:00 and 22:00
        // hence, if desired firing time is 22:00 to 06:59, push it to the 06:00 hour
        SimpleDateFormat sdf = new SimpleDateFormat("ZZZZ");
        sdf.setTimeZone(TimeZone.getDefault());
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(sdf.format(new Date())));
        calendar.setTimeInMillis(timeToShow);
        final int hourToShow = calendar.get(Calendar.HOUR_OF_DAY);

        // Hours 22 to 23 and 0 to 6 count as night; hour 6 itself gets a shift of zero.
        if (hourToShow >= 22 || hourToShow <= 6) {
            // Trace: at hour 23 the candidates are 7 and 17, so 7 hours are added and the alarm
            // lands in the next day's 06 hour. At hour 2 they are 28 and 4, so 4 hours are added.
            // Minutes are kept, so the result falls within the 06 hour rather than exactly at
            // 06:00.
            final int toNearestHour = Math.min(Math.abs(30 - hourToShow), Math.abs(6 - hourToShow)); // hours until 06:00
            timeToShow += (toNearestHour * 3600000L);
        }

        // This check uses the unshifted time. The alarm is set only if now plus
        // FIRST_NOTIFICATION_DELAY_MS is still less than LAST_NOTIFICATION_DELAY_MS past the first
        // run, and the first prompt has not been shown yet.
        final boolean toBeShownStill = current + FIRST_NOTIFICATION_DELAY_MS - firstRun < LAST_NOTIFICATION_DELAY_MS && hasNotShownPrompt(context);
        if (toBeShownStill) {
            final AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent notification = new Intent();
            notification.setAction("com.welrira.action.NOTIFY_FIRST");
            // The explicit component sends the alarm to NotificationTriggerReceiver, whose
            // NOTIFY_FIRST branch calls cancelReminder.
            notification.setComponent(new ComponentName(context, NotificationTriggerReceiver.class));

            // From KitKat on, plain set may be delivered later than requested, so setExact is used
            // to hit the chosen time.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                alarm.setExact(
                    AlarmManager.RTC_WAKEUP,
                    timeToShow,
                    PendingIntent.getBroadcast(
                        context,
                        23,
                        notification,
                        PendingIntent.FLAG_UPDATE_CURRENT
                    ));
            } else {
                alarm.set(
                    AlarmManager.RTC_WAKEUP,
                    timeToShow,
                    PendingIntent.getBroadcast(
                        context,
                        23,
                        notification,
                        PendingIntent.FLAG_UPDATE_CURRENT
                    ));
            }
        }

        // The touch time is written whether or not an alarm was set; checkAndNotify measures every
        // delay from it.
        getSharedPrefs(context).edit().putLong(
            "OFFLINE_NOTIFICATION_TOUCHED",
            System.currentTimeMillis()).commit();
    }

    /**
     * Returns true until cancelReminder calls markPassed(-1), that is, until the first prompt has
     * been shown.
     */
    private static boolean hasNotShownPrompt(final Context context) {
        return !getSharedPrefs(context).getBoolean(
				"OFFLINE_NOTIFICATION_PASSED_-1", false);
    }

    /**
     * Sets the start of the window that scheduleReminder and checkAndNotify compare against
     * LAST_NOTIFICATION_DELAY_MS.
     */
    public static void recordFirstRun(Context context) {
        getSharedPrefs(context).edit().putLong(
            "FIRST_APP_RUN",
            System.currentTimeMillis()).commit();
    }

    /**
     * Called by NotificationTriggerReceiver for any action other than NOTIFY_FIRST.
     */
    final void checkAndNotify() {
        final SharedPreferences prefs = getSharedPrefs(context);

        final long current = System.currentTimeMillis();
        final long firstRun = prefs.getLong("FIRST_APP_RUN", 0);

        // the first reminder is due when more than 3 days passed since the last touch,
        // less than 7 days passed since the first run and it has not been shown yet
        final boolean affects = (
            current > prefs.getLong(
                "OFFLINE_NOTIFICATION_TOUCHED",
                current
                ) + FIRST_NOTIFICATION_DELAY_MS
            && current < firstRun + LAST_NOTIFICATION_DELAY_MS
            && hasNotShownPrompt(context));

        // When the first-prompt window is open, cancelReminder shows that prompt and clears its
        // alarm, and no timed reminder is shown on this call.
        if (affects) {
            cancelReminder();
            return;
        }

		// Levels are tried in REMINDER_DELAYS_MS order, and the first due level not yet passed
		// wins. If both delays have elapsed and neither level was shown, level 0 shows now and
		// level 1 on a later call. A missing touch record defaults to now, so nothing is ever due
		// without one.
		for (int i = 0; i < REMINDER_DELAYS_MS.length; i++) {
            SharedPreferences prefs1 = getSharedPrefs(context);
            long current1 = System.currentTimeMillis();
            boolean passed =
                prefs1.getBoolean(
                    "OFFLINE_NOTIFICATION_PASSED_" + i, false);
            if (current1 > prefs1.getLong(
                "OFFLINE_NOTIFICATION_TOUCHED", current1) + REMINDER_DELAYS_MS[i]
                && !passed) {
                // The level is recorded as passed before the notification is shown, so it cannot
                // be shown twice.
                markPassed(i);
                showNotification();
                return;
            }
		}
    }

    private void markPassed(int level) {
		// commit writes synchronously, so the flag is stored before the notification is posted.
		this.getSharedPrefs().edit().putBoolean("OFFLINE_NOTIFICATION_PASSED_" + level, true).commit();
    }

    private void showNotification() {
        NotificationManager manager = (NotificationManager)
            this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        // FLAG_CANCEL_CURRENT replaces any earlier pending intent for NotificationActivity with a
        // fresh one.
        PendingIntent pi = PendingIntent.getActivity(this.context,
            0, new Intent(this.context, NotificationActivity.class),
            PendingIntent.FLAG_CANCEL_CURRENT);

        final Notification notification;
        // Registers MAIN_CHANNEL where channels apply and returns a builder bound to it.
        final NotificationCompat.Builder notificationBuilder = NaviNotificationCompat.createChannel(context, NaviNotificationCompat.NaviNotificationChannel.MAIN_CHANNEL);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //noinspection deprecation
            notificationBuilder.setColor(this.context.getResources().getColor(R.color.navi_accented));
        }
        notification = notificationBuilder
                .setContentTitle(this.context.getString(R.string.name))
                .setAutoCancel(true)
                .setContentText(this.context.getString(R.string.notification_prompt))
                .setSmallIcon(R.drawable.notify)
                .setContentIntent(pi)
                .build();

        // Posting under a fixed id makes each reminder replace the previous one rather than stack
        // up.
        manager.notify(8, notification);
    }

    public static void onAppStart() {
    }

    public static void onAppStop() {
    }

	private SharedPreferences getSharedPrefs() {
        return getSharedPrefs(this.context);
	}

	private static SharedPreferences getSharedPrefs(Context context) {
		return context.getSharedPreferences("OFFLINE_NOTIFICATION", Context.MODE_PRIVATE);
	}

    /**
     * Shows the first prompt, then cancels its pending alarm if one exists.
     */
    final public void cancelReminder() {
        // The first-prompt flag guards this block, so only the first call shows the prompt and
        // later calls do nothing.
        if(hasNotShownPrompt(this.context)) {
            markPassed(-1);
            showNotification();

            final Context context = this.context;
            final AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            final Intent intent = new Intent()
                    .setAction("com.welrira.action.NOTIFY_FIRST");

            // FLAG_NO_CREATE only looks up an existing pending broadcast with request code 23. It
            // returns null when none matches, so no new one is created just to cancel it.
            final PendingIntent alarmReceiver = PendingIntent.getBroadcast(
                    context,
                    23,
                    intent,
                    PendingIntent.FLAG_NO_CREATE);

            final boolean wasAlarmEverCalled = alarmReceiver != null;
            if(wasAlarmEverCalled) {
                // Both the alarm and the pending intent itself are cancelled.
                alarm.cancel(alarmReceiver);
                alarmReceiver.cancel();
            }
        }
    }

}

/*
 * Robolectric tests for the app's return reminders and for the notification of the running
 * service. A new AppHarness is made before each test, and afterwards it is closed and
 * AppHarness.endProcess is called. Reminder state is seeded in the "OFFLINE_NOTIFICATION" shared
 * preferences, scheduled reminders are read from the shadow AlarmManager, and shown reminders are
 * read from the shadow NotificationManager under id 8.
 */
package com.welrira.services.notifications;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.welrira.AppHarness;
import com.welrira.Orange.R;
import com.welrira.T6Support;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.microemu.android.MicroEmulator;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Reminders to come back, and the running app's notification. */
@RunWith(RobolectricTestRunner.class)
public class RemindersTest {
    /**
     * 86,400,000 ms. The 1000L factor makes the whole product a long, so multiples like 15 * DAY
     * do not overflow int.
     */
    private static final long DAY = 24 * 3600 * 1000L;
    private AppHarness harness;

    @Before
    public void setUp() throws Exception {
        harness = new AppHarness();
    }

    @After
    public void tearDown() throws Exception {
        harness.close();
        AppHarness.endProcess();
    }

    private NotificationManager notifications() {
        return (NotificationManager) harness.app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) harness.app.getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void reminderComesThreeDaysAfterLastUseAndOpensTheApp() throws Exception {
        OfflineNotifier.recordFirstRun(harness.app);
        // The start time is taken before the core starts, so the allowed window covers the moment
        // the alarm is scheduled.
        long start = System.currentTimeMillis();
        T6Support.startCore(harness);

        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        // three days on, moved out of the night (22:00 to 06:59) by at most nine hours
        assertTrue(alarm.triggerAtTime >= start + 3 * DAY && alarm.triggerAtTime <= start + 3 * DAY + 9 * 3600 * 1000L);
        // Sending the pending intent fires the alarm as the system would, and the pump lets the
        // app post the notification.
        alarm.operation.send();
        harness.pump(250);

        Notification reminder = shadowOf(notifications()).getNotification(8);
        assertNotNull(reminder);
        assertEquals(harness.app.getString(R.string.notification_prompt), shadowOf(reminder).getContentText().toString());
        Intent tap = shadowOf(reminder.contentIntent).getSavedIntent();
        NotificationActivity screen = Robolectric.buildActivity(NotificationActivity.class, tap).setup().get();
        // The screen's continue action is called with a null view, and it is expected to open
        // MicroEmulator.
        screen.onGoFurther(null);
        assertEquals(MicroEmulator.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void runningAppNotificationClosesTheApp() throws Exception {
        T6Support.startCore(harness);
        Notification running = shadowOf(harness.service()).getLastForegroundNotification();
        assertEquals(1, shadowOf(harness.service()).getLastForegroundNotificationId());
        assertEquals(harness.app.getString(R.string.close_application), running.actions[0].title.toString());

        // Sending the first action's intent is the same as tapping "close" on the notification.
        running.actions[0].actionIntent.send();
        harness.pump(250);
        assertTrue(shadowOf(harness.service()).isForegroundStopped());
        // the service stops itself 15 s later, for the start that brought it up
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        // The stop uses start id 1, which ties it to the start that brought the service up.
        assertEquals(1, shadowOf(harness.service()).getStopSelfResultId());
    }

    /** The close action's receiver is not exported, so only the app's own notification reaches it. */
    @Test
    public void closeActionIsHeardFromTheAppOnly() throws Exception {
        T6Support.startCore(harness);
        int heard = 0;
        for (ShadowApplication.Wrapper wrapper : shadowOf(harness.app).getRegisteredReceivers()) {
            if (wrapper.intentFilter.hasAction("notification.action.close_app")) {
                heard++;
                // Every receiver that hears the close action must be registered with
                // RECEIVER_NOT_EXPORTED.
                assertTrue((wrapper.flags & Context.RECEIVER_NOT_EXPORTED) != 0);
            }
        }
        assertEquals(1, heard);
    }

    @Test
    public void noReminderIsPlannedPastTheFirstWeek() throws Exception {
        // With the first run 5 days ago, a reminder three days on would fall on day 8, past the
        // first week, so no alarm is expected.
        harness.app.getSharedPreferences("OFFLINE_NOTIFICATION", 0).edit()
                .putLong("FIRST_APP_RUN", System.currentTimeMillis() - 5 * DAY).commit();
        T6Support.startCore(harness);
        assertNull(alarms().getNextScheduledAlarm());
    }

    @Test
    public void laterReminderComesOnceWhenThePhoneIsPluggedIn() throws Exception {
        // the first reminder was shown; the app was last used 15 days ago
        harness.app.getSharedPreferences("OFFLINE_NOTIFICATION", 0).edit()
                .putBoolean("OFFLINE_NOTIFICATION_PASSED_-1", true)
                .putLong("OFFLINE_NOTIFICATION_TOUCHED", System.currentTimeMillis() - 15 * DAY).commit();
        harness.app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        harness.pump(250);
        assertNotNull(shadowOf(notifications()).getNotification(8));

        // The reminder is cancelled so that the second plug-in would show it again if it were not
        // limited to once.
        notifications().cancel(8);
        harness.app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        harness.pump(250);
        assertNull(shadowOf(notifications()).getNotification(8));
    }
}

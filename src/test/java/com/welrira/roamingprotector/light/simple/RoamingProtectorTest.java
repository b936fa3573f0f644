/*
 * Exercises the roaming protector against Robolectric's shadow system services. network() sets the
 * active connection and the SIM and network countries; a connectivity broadcast makes the app's
 * receiver schedule the periodic job and the simple protector's work, and each onHandleWork then
 * decides whether to post the warning. TrafficStore is a process-wide singleton, so newStore
 * clears it before each test and endProcess tears the app down after; dueRun backdates the last
 * check so the job treats its check as due. The other tests cover fetching the protector's config,
 * the full service falling back to simple mode, and the app's transfer counts being broadcast.
 */
package com.welrira.roamingprotector.light.simple;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.welrira.AppHarness;
import com.welrira.Orange.R;
import com.welrira.net.protocol.objects.TransferStats;
import com.welrira.roamingprotector.light.RoamingProtectorJobService;
import com.welrira.roamingprotector.light.RoamingProtectorService;
import com.welrira.roamingprotector.light.TrafficStore;
import com.welrira.routing.RouteHarness;
import com.welrira.settings.DefaultSettingsStore;
import com.welrira.settings.RegistryKeys;
import com.welrira.ui.activity.core.RoamingWarningActivity;
import com.welrira.utils.DataChunkParcelable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The roaming protector: the app's connectivity receiver schedules the protector's job
 * and the simple protector warns once per roaming stay (Android O on forces the simple mode);
 * the protector's config (limit and next check) from the web stand-in; the full protector
 * falls back to the simple one without per-uid stats; the app's own bytes are counted
 * (MeteredTransport) for the settings screen.
 */
@RunWith(RobolectricTestRunner.class)
public class RoamingProtectorTest {
    /**
     * The Robolectric application all system services are taken from.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The protector's store is kept for the process; each test has its own preferences. */
    @Before
    public void newStore() throws Exception {
        // Clears the static singleton by reflection; without it a store from an earlier test,
        // holding another test's values, would be reused.
        Field instance = TrafficStore.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void endProcess() {
        // Shuts down whatever the test left running so the next test starts a fresh process.
        AppHarness.endProcess();
    }

    /**
     * A connected network of the given type with the given SIM and network country codes; the
     * tests show that mobile with differing countries counts as roaming, and Wi-Fi or equal
     * countries does not.
     */
    private void network(int type, String simCountry, String networkCountry) {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setSimCountryIso(simCountry);
        shadowOf(phone).setNetworkCountryIso(networkCountry);
    }

    /** Runs the protector's job as the system does once its check is due; the delay to the next check it stores. */
    private static long dueRun(AppHarness harness, TrafficStore store) throws Exception {
        // Sets the last check to now minus the stored delay in seconds times 1000, minus 1 ms, so
        // the check is just overdue; e.g. a delay of 7200 puts it 7,200,001 ms back, and with no
        // delay stored it is 1 ms back.
        store.setLastTimestamp(System.currentTimeMillis() - 1000 * store.moreArchivePrefs.getLong("expiration.delay.time", 0) - 1);
        RoamingProtectorJobService job = Robolectric.buildService(RoamingProtectorJobService.class).create().get();
        // The job's work finishes asynchronously, so its finished flag is polled for up to 10 s.
        job.onStartJob(null);
        assertTrue(harness.until(10000, () -> shadowOf(job).getIsJobFinished()));
        // The delay, in seconds, the run stored for the next check.
        return store.moreArchivePrefs.getLong("expiration.delay.time", 0);
    }

    @Test
    public void roamingIsWarnedOncePerStayAndTheWarningOpensTheRoamingScreen() throws Exception {
        network(ConnectivityManager.TYPE_MOBILE, "pl", "de");
        // Idling the main looper delivers the broadcast to the receiver the app registered.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // The receiver the app registers schedules the hourly check and hands the simple
        // protector its work.
        List<String> jobs = new ArrayList<String>();
        for (JobInfo job : ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs()) {
            // Periodic jobs are written as "class every interval" and others as the class alone,
            // so one contains check covers both the class and the interval.
            jobs.add(job.getService().getShortClassName() + (job.isPeriodic() ? " every " + job.getIntervalMillis() : ""));
        }
        // 3600000 ms is one hour.
        assertTrue(jobs.toString(), jobs.contains("com.welrira.roamingprotector.light.RoamingProtectorJobService every 3600000"));
        assertTrue(jobs.toString(), jobs.contains("com.welrira.roamingprotector.light.simple.SimpleRoamingProtectorService"));

        SimpleRoamingProtectorService protector = Robolectric.buildService(SimpleRoamingProtectorService.class).create().get();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The first run while roaming posts the warning notification.
        protector.onHandleWork(new Intent());
        Notification warning = shadowOf(notifications).getNotification(6);
        assertEquals(app.getString(R.string.data_roaming_warning), shadowOf(warning).getContentText());
        // Tapping the notification starts RoamingWarningActivity with its saved intent.
        assertEquals(RoamingWarningActivity.class.getName(),
                shadowOf(warning.contentIntent).getSavedIntent().getComponent().getClassName());
        // The warning opens the roaming screen (bound to the app's core service, as every
        // screen): its dialog explains roaming and closes the screen.
        AppHarness core = new AppHarness();
        RoamingWarningActivity screen = Robolectric.buildActivity(RoamingWarningActivity.class,
                shadowOf(warning.contentIntent).getSavedIntent()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The explanation is a DialogFragment added under the tag "roaming".
        AlertDialog dialog = (AlertDialog) ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("roaming")).getDialog();
        assertEquals(app.getString(R.string.data_roaming_warning),
                ((TextView) dialog.findViewById(com.facebook.R.id.message)).getText().toString());
        // The negative button closes the dialog and with it the screen.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
        // The core service is no longer needed once the screen has finished.
        core.close();
        // Dismissed, it does not come back during the same stay; home again, the next stay warns.
        notifications.cancelAll();
        // Still the same stay: no warning comes back after the first was dismissed.
        protector.onHandleWork(new Intent());
        assertEquals(0, shadowOf(notifications).size());
        network(ConnectivityManager.TYPE_WIFI, "pl", "de");
        // A Wi-Fi run ends the stay, so the next mobile run abroad warns once again.
        protector.onHandleWork(new Intent());
        network(ConnectivityManager.TYPE_MOBILE, "pl", "de");
        protector.onHandleWork(new Intent());
        assertEquals(1, shadowOf(notifications).size());
        // At home nothing is warned.
        notifications.cancelAll();
        // Equal SIM and network countries: at home, even on mobile data.
        network(ConnectivityManager.TYPE_MOBILE, "pl", "pl");
        protector.onHandleWork(new Intent());
        protector.onHandleWork(new Intent());
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void theProtectorsConfigSetsTheDataLimitAndTheNextCheck() throws Exception {
        // Provides the running app and the host the config is fetched from; closing it later takes
        // that host away.
        AppHarness harness = new AppHarness();
        RoamingProtectorJobService job = Robolectric.buildService(RoamingProtectorJobService.class).create().get();
        // The store the job reads and writes, the one dueRun backdates.
        TrafficStore store = TrafficStore.from(job);
        // The first run only spreads the first fetch over a day from now.
        long now = System.currentTimeMillis();
        // First run, with nothing stored yet.
        job.onStartJob(null);
        assertTrue(shadowOf(job).getIsJobFinished());
        long delay = store.moreArchivePrefs.getLong("expiration.delay.time", -1);
        // The delay is in seconds: at least 0 and under 86400, one day.
        assertTrue(String.valueOf(delay), delay >= 0 && delay < 86400);
        // The run records its own time as the last check, so a later due run must be backdated.
        assertTrue(store.moreArchivePrefs.getLong("last.timestamp", 0) >= now);

        // Then the config comes from the web stand-in the setting points at.
        assertEquals(7200L, dueRun(harness, store));
        // The limit from the config: 5242880 bytes, 5 × 1024 × 1024.
        assertEquals(5242880L, store.getBigDataLimit());

        // With the config host gone, the limit stays and the next try is a day later.
        harness.close();
        // The fetch fails, so the next check is 86400 s, a day, away and the stored limit is kept.
        assertEquals(86400L, dueRun(harness, store));
        assertEquals(5242880L, store.getBigDataLimit());
    }

    @Test
    public void withoutPerAppStatsTheFullProtectorGivesWayToTheSimpleOne() throws Exception {
        // /proc/uid_stat is there only on old Android kernels.
        AppHarness harness = new AppHarness();
        // Only created: the service finds no per-uid stats and stops itself.
        final ServiceController<RoamingProtectorService> controller = Robolectric.buildService(RoamingProtectorService.class).create();
        try {
            assertTrue(harness.until(10000, () -> shadowOf(controller.get()).isStoppedBySelf()));
            // Stopping, it also switches the setting to the simple protector.
            assertTrue(new DefaultSettingsStore(app).getBoolean(RegistryKeys.IS_SIMPLE_ROAMING_PROTECTOR));
        } finally {
            // Destroyed in finally so the service and harness are torn down even when an assertion
            // fails.
            controller.destroy();
            harness.close();
        }
    }

    @Test
    public void theAppsOwnTrafficIsCountedForTheSettingsScreen() throws Exception {
        // One-slot array so the receiver, an anonymous class, can hand back what it got.
        final TransferStats[] told = new TransferStats[1];
        RouteHarness h = new RouteHarness();
        // Registered before the device registers, so the counts sent for that traffic are not
        // missed.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Decodes the transfer figures from the intent's data chunk.
                told[0] = new TransferStats(DataChunkParcelable.readFromIntent(intent, "param.transfer_data").getBag());
            }
        }, new IntentFilter("com.welrira.ui.components.REFRESH_TRANSFER_DATA"));
        h.register();
        // Registration's own traffic must show in both directions: bytes in and bytes out above
        // zero.
        h.await(() -> told[0] != null && told[0].getTotalInput() > 0 && told[0].getTotalOutput() > 0, 10000);
        h.close();
    }
}

/*
 * Builds one running app under Robolectric for a test or for the start command. The constructor
 * starts a local server on a free port, points the app's server list and web hosts at it, grants
 * permissions, mounts storage and creates the core ContextService. Tests then drive time with
 * pump, until, nextStarted and idleFor, which run the main looper and pass queued service starts
 * to the service. close, endService and endProcess stop the service's executors so that no thread
 * outlives its test, and endProcess also clears static singletons that would otherwise carry over.
 */
package com.welrira;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.welrira.services.context.ContextService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.server.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric as a device would: the stand-in server on this machine as the
 * app's server and web hosts, the permissions the user grants at the first start, the core
 * service reached by the app's binds and starts. Shared by the start command and the tests.
 */
public final class AppHarness {
    public final Application app = RuntimeEnvironment.getApplication();
    public final StandInServer server;
    /**
     * Replaced by createService after endService, so service() always returns the current
     * instance.
     */
    public ServiceController<ContextService> serviceController;
    /**
     * Counts start commands; each delivered start gets the next id, beginning at 1.
     */
    private int startId;
    /** The app of the running test, whose threads end with its process. */
    private static AppHarness running;

    public AppHarness() throws IOException {
        // Recorded so that the static endProcess can reach this instance's threads.
        running = this;
        // Port 0 lets the server take any free port, which getPort reads back below.
        server = new StandInServer(0);
        server.start();
        // commit writes synchronously, so the values are in place before the service is created.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("pref_servers_list", "socket://localhost:" + server.getPort())
                .putString("pref_web_hosts_url", server.web.url()).commit();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // As on a device: storage mounted, the system's downloads provider there.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        PackageInfo downloads = new PackageInfo();
        downloads.packageName = "com.android.providers.downloads";
        shadowOf(app.getPackageManager()).installPackage(downloads);
        createService();
    }

    /** The core service as the system creates it for the app's binds and starts. */
    private void createService() {
        Intent bind = new Intent(app, ContextService.class);
        // create runs onCreate only; no start command reaches the service until
        // deliverServiceStarts passes one on.
        serviceController = Robolectric.buildService(ContextService.class, bind).create();
        // Binds from the app to ContextService then receive this instance's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ContextService.class),
                serviceController.get().onBind(bind));
    }

    /**
     * The core service has stopped itself and no screen binds it: the system destroys it, and the
     * app's next bind or start makes a new one in the same process.
     */
    public void endService() {
        // The order matters: destroy first, then stop the executors while service() still returns
        // the old instance, then create the new one.
        serviceController.destroy();
        stopThreads();
        createService();
    }

    public ContextService service() {
        return serviceController.get();
    }

    /** Runs the main looper and the app's background work for about the given time. */
    public void pump(long millis) throws InterruptedException {
        // Each round sleeps 125 ms of real time so background threads can run, then advances the
        // looper by 250 ms; 1000 ms takes four rounds.
        for (long waited = 0; waited < millis; waited += 250) {
            Thread.sleep(125);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            // Starts queued during the looper run reach the service in the same round.
            deliverServiceStarts();
        }
    }

    /**
     * Moves the app's clock on, running what falls due, with the app's network thread held idle
     * meanwhile (once it is free, at most 10 s on): no connection is being made while the time
     * jumps (it would pass its 30 s limit).
     */
    public void idleFor(Duration time) throws InterruptedException {
        CountDownLatch held = new CountDownLatch(1);
        CountDownLatch moved = new CountDownLatch(1);
        // This task blocks a network thread until moved is counted down; held reports when the
        // task has begun.
        service().jobExecutor.netExecutor.execute(() -> {
            held.countDown();
            try {
                moved.await();
            } catch (InterruptedException ignored) {
            }
        });
        // While waiting, the main looper keeps running so that network work posting to it can
        // finish; after 10 s the clock moves anyway.
        for (long end = System.nanoTime() + 10_000_000_000L; !held.await(10, TimeUnit.MILLISECONDS) && System.nanoTime() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idleFor(time);
        moved.countDown();
    }

    /** Runs the app until the condition holds or the time is up; whether it holds. */
    public boolean until(long millis, java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // The condition is checked before each 250 ms pump and once more at the end, so a wait of
        // zero still checks it once.
        for (long waited = 0; waited < millis; waited += 250) {
            if (condition.call()) {
                return true;
            }
            pump(250);
        }
        return condition.call();
    }

    /** Waits up to the given time for the activity to start another one; null if it starts none. */
    public Intent nextStarted(Activity activity, long millis) throws InterruptedException {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Example: 1000 ms allows up to four pumps, stopping early as soon as an activity start
        // appears.
        for (long waited = 0; next == null && waited < millis; waited += 250) {
            pump(250);
            next = shadowOf(activity).getNextStartedActivity();
        }
        return next;
    }

    /** A start request reaches the running core service, as on a device. */
    private void deliverServiceStarts() {
        Intent started;
        // Drains every queued start; starts for other services are removed without being run.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (started.getComponent() != null
                    && ContextService.class.getName().equals(started.getComponent().getClassName())) {
                serviceController.withIntent(started).startCommand(0, ++startId);
            }
        }
    }

    /** Ends the app's process, then its server. */
    public void close() throws IOException {
        // Threads stop before the server closes, so the app is not left reconnecting to a closed
        // server.
        stopThreads();
        server.close();
    }

    /**
     * Ends the app's job and network threads, as the end of its process would: a test's app that
     * goes on reconnecting every 3 s to its closed server would post its error to the next test's
     * main looper.
     */
    private void stopThreads() {
        com.welrira.ui.utils.jobdialogs.JobExecutor jobs = service().jobExecutor;
        for (java.util.concurrent.ExecutorService threads : new java.util.concurrent.ExecutorService[]{
                jobs.netExecutor, jobs.jobExecutor, jobs.smsExecutor}) {
            // shutdownNow interrupts running tasks, and each executor then gets up to 10 s to
            // finish.
            threads.shutdownNow();
            try {
                threads.awaitTermination(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // Restores the interrupt flag; the remaining executors are still shut down.
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Ends the app's process between tests: Robolectric keeps static fields from one test to the
     * next, and the app sets up its process-wide event logger once per process; the local
     * broadcasts' receivers of the ended screens go with it.
     */
    public static void endProcess() {
        if (running != null) {
            running.stopThreads();
            running = null;
        }
        try {
            // Cleared by reflection; a renamed or missing field surfaces as IllegalStateException.
            java.lang.reflect.Field instance = com.welrira.services.core.logs.ClientEventLogger.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
            java.lang.reflect.Field broadcasts = android.support.v4.content.LocalBroadcastManager.class.getDeclaredField("mInstance");
            broadcasts.setAccessible(true);
            // With a null instance, the next getInstance call builds a new manager that has no
            // receivers.
            broadcasts.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}

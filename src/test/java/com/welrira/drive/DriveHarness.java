package com.welrira.drive;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welrira.AppHarness;
import com.welrira.model.storage.PropertyBag;
import com.welrira.services.context.ContextService;
import com.welrira.services.core.logs.ClientEventLogger;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.concurrent.Callable;

import standin.server.DriveReplies;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app started by AppHarness for a registered user (the account the stand-in server makes for
 * a device, stored as the registration screens store it), with the core service running and
 * DriveReplies as the app's server.
 */
final class DriveHarness {
    final AppHarness app;
    final DriveReplies server;
    private int fixes;

    DriveHarness() throws Exception {
        app = new AppHarness();
        server = new DriveReplies(app.server);
        PreferenceManager.getDefaultSharedPreferences(app.app).edit()
                .putString("pref_servers_list", server.url()).commit();
        String id = "d0123456789abcdef";
        StringBuilder cert = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(("cert|" + id).getBytes(StandardCharsets.UTF_8))) {
            cert.append(String.format("%02x", b & 0xff));
        }
        service().registrationStore.login(cert.toString(), id, false);
        // The app takes the certificate of every login answer as its token, so the server sends
        // it each time (the stand-in leaves it out).
        PropertyBag login = new PropertyBag();
        login.putLong("time", System.currentTimeMillis());
        login.putObject("servers", new String[0]);
        login.putString("cert", cert.toString());
        server.answer(0x10003, login);
        app.serviceController.startCommand(0, 1);
        until(15000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return service().isReady();
            }
        });
    }

    ContextService service() {
        return app.service();
    }

    /** Pumps the app until the condition holds; false if it does not within the time. */
    boolean until(long millis, Callable<Boolean> condition) throws Exception {
        for (long waited = 0; waited < millis; waited += 250) {
            if (condition.call()) {
                return true;
            }
            app.pump(250);
        }
        return condition.call();
    }

    /** Pumps until the server has received the given number of requests of the id. */
    boolean received(final int requestId, final int count, long millis) throws Exception {
        return until(millis, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.received(requestId).size() >= count;
            }
        });
    }

    /** An activity of the app, created, started and resumed, with the service bound. */
    <T extends Activity> T open(Class<T> type, android.content.Intent intent) throws Exception {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        app.pump(500);
        return controller.get();
    }

    /** A GPS fix reaches the app as the platform's location manager hands it on. */
    void fix(double latitude, double longitude, float speedMetresPerSecond, float bearing) throws Exception {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(5);
        location.setSpeed(speedMetresPerSecond);
        location.setBearing(bearing);
        // A receiver gets at most one fix a second, so each fix is a second after the last.
        fixes++;
        location.setTime(System.currentTimeMillis() + fixes * 1000L);
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos() + fixes * 1000000000L);
        shadowOf((LocationManager) app.app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        app.pump(250);
    }

    /** Every text shown in the view's tree, one a line. */
    static String texts(View view) {
        StringBuilder shown = new StringBuilder();
        collect(view, shown);
        return shown.toString();
    }

    private static void collect(View view, StringBuilder shown) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            shown.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), shown);
            }
        }
    }

    /**
     * Ends the app's process: Robolectric keeps static fields from one test to the next, and the
     * app sets up its process-wide event logger once per process.
     */
    void close() throws Exception {
        server.close();
        app.close();
        Field logger = ClientEventLogger.class.getDeclaredField("instance");
        logger.setAccessible(true);
        logger.set(null, null);
    }
}

/*
 * Builds on AppHarness to give tests a running app whose user is already registered. The
 * constructor points the server list at a ServerTap, stores credentials through the registration
 * store and starts the service. It then waits until the service is ready and its location source
 * answers, so every test starts from that state. drive() feeds GPS fixes through the shadowed
 * LocationManager and waits until the tap has received them in status requests. close() must be
 * called at the end; it shuts the tap, then the app, then calls AppHarness.endProcess().
 */
package com.welrira.jobs;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import com.welrira.AppHarness;
import com.welrira.model.storage.PropertyBag;
import com.welrira.net.protocol.Packet;
import com.welrira.services.context.ContextService;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.concurrent.Callable;

import standin.server.ServerTap;

/**
 * The app started by AppHarness for a user who has registered: the credentials the stand-in
 * server hands out for a device are stored as the registration screens store them, and the
 * app's server is a ServerTap that answers as the stand-in unless a test scripts a reply.
 */
public final class SignedInHarness {
    public final AppHarness app;
    public final ServerTap server;

    public SignedInHarness() throws Exception {
        app = new AppHarness();
        server = new ServerTap(app.server);
        // commit() writes the address synchronously, so it is stored before the service is started
        // below.
        PreferenceManager.getDefaultSharedPreferences(app.app).edit()
                .putString("pref_servers_list", server.url()).commit();
        String id = "0123456789";
        // As RegistrationRequestActivity stores the registration answer: the cert, then the id.
        service().registrationStore.login(hex(MessageDigest.getInstance("SHA-1")
                .digest(("cert|" + id).getBytes(StandardCharsets.UTF_8))), id, false);
        // The service starts only after login, so it comes up already registered.
        app.serviceController.startCommand(0, 1);
        // Waits up to fifteen seconds for the service to report ready.
        until(15000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return service().isReady();
            }
        });
        // The try-or-buy prompt the app asks for as it starts is in before a test moves the clock on.
        until(15000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return service().locationSource.queryState(false) != null;
            }
        });
    }

    public ContextService service() {
        return app.service();
    }

    /** Pumps the app until the condition holds; false if it does not within the time. */
    public boolean until(long millis, Callable<Boolean> condition) throws Exception {
        return app.until(millis, condition);
    }

    /**
     * GPS fixes northwards along a road, the given degrees of latitude apart, at the given speed,
     * as the platform delivers them; the clock moves on half a minute before each, the fix log's
     * least spacing. Returns once the status requests (0x010006) have carried them all.
     */
    public void drive(final int fixes, double degreesApart, float metresPerSecond, boolean mocked) throws Exception {
        LocationManager locations = (LocationManager) app.app.getSystemService(Context.LOCATION_SERVICE);
        for (int i = 0; i < fixes; i++) {
            // Moves the main looper's clock 31 seconds before each fix, just over the half-minute
            // spacing, so consecutive fixes are far enough apart to be logged.
            org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            // Latitude grows by degreesApart per fix from a fixed start: with 0.001 and three
            // fixes, the last lies 0.002 degrees north of the first.
            fix.setLatitude(52.2297 + i * degreesApart);
            fix.setLongitude(21.0122);
            fix.setSpeed(metresPerSecond);
            fix.setAccuracy(5f);
            // Both timestamps are read as the fix is made, after the clock has moved on.
            fix.setTime(System.currentTimeMillis());
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            fix.setMock(mocked);
            org.robolectric.Shadows.shadowOf(locations).simulateLocation(fix);
            // A short pump lets the app handle this fix before the clock moves again.
            app.pump(250);
        }
        org.junit.Assert.assertTrue(until(20000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Counts locations over every status request received, since one request may carry
                // several fixes; sent >= fixes also accepts extra ones.
                int sent = 0;
                for (Packet status : server.received(0x10006)) {
                    // A request without a user.loc bag adds zero.
                    PropertyBag carried = status.body.valueAt(0).getBag("user.loc");
                    sent += carried != null ? carried.getBags("locations").length : 0;
                }
                return sent >= fixes;
            }
        }));
    }

    /** Pumps until the server has received a request of the given id. */
    public boolean received(final int requestId, long millis) throws Exception {
        return until(millis, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // True as soon as the tap's list for that id is not empty.
                return !server.received(requestId).isEmpty();
            }
        });
    }

    /** Every text shown in the view's tree, one a line. */
    public static String texts(android.view.View view) {
        StringBuilder shown = new StringBuilder();
        collect(view, shown);
        return shown.toString();
    }

    private static void collect(android.view.View view, StringBuilder shown) {
        if (view.getVisibility() != android.view.View.VISIBLE) {
            return;
        }
        // Unlike ScreenFlow.texts, an empty TextView adds an empty line here.
        if (view instanceof android.widget.TextView) {
            shown.append(((android.widget.TextView) view).getText()).append('\n');
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collect(((android.view.ViewGroup) view).getChildAt(i), shown);
            }
        }
    }

    public void close() throws Exception {
        // The tap closes before the app, and endProcess runs last.
        server.close();
        app.close();
        AppHarness.endProcess();
    }


    private static String hex(byte[] bytes) {
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) {
            // b & 0xff drops the sign of the byte, so -1 prints as ff rather than ffffffff.
            text.append(String.format("%02x", b & 0xff));
        }
        return text.toString();
    }
}

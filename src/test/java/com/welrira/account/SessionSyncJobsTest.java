/*
 * End-to-end tests of what follows a stored login: the device login on each connection, the
 * favourites and resource sync, and the periodic status request. Each test builds a LiveApp and
 * may first override one request class on the tap. It then starts and registers, and checks either
 * the app's stored state or the requests the tap recorded and their order.
 */
package com.welrira.account;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.pellevio.exceptions.ServerExceptionIdentifiers;
import com.welrira.LiveApp;
import com.welrira.model.storage.PropertyBag;
import com.welrira.net.protocol.Packet;
import com.welrira.net.protocol.request.DeviceRegistrationRequest;
import com.welrira.net.protocol.request.FavoritesSyncRequest;
import com.welrira.net.protocol.request.ResourceManifestRequest;
import com.welrira.net.protocol.request.RouteRequest;
import com.welrira.services.context.ContextService;
import com.welrira.settings.RegistryKeys;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.server.ServerTap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The login on each new connection, the sync after it and the status poll. */
@RunWith(RobolectricTestRunner.class)
public class SessionSyncJobsTest {
    private LiveApp app;

    @After
    public void tearDown() throws Exception {
        if (app != null) app.close();
    }

    /** A GPS fix on the equator where it is local midnight now, so the server answers night. */
    static void fixAtMidnight(ContextService service) {
        LocationManager manager = (LocationManager) service.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        // Milliseconds since UTC midnight, as hours; at 06:00 UTC this is 6.0.
        double hours = (System.currentTimeMillis() % 86400000L) / 3600000.0;
        // Each hour east adds 15° of local time, so the longitude is set to -15 × hours. Adding
        // 540 makes the value positive, since Java's % keeps the dividend's sign, and the result
        // is folded into [-180, 180). For 6 h: -90 + 540 = 450, % 360 = 90, minus 180 = -90, and
        // 6:00 UTC at 90° W is local midnight.
        fix.setLongitude(((-15 * hours) % 360 + 540) % 360 - 180);
        fix.setLatitude(0);
        fix.setAccuracy(5);
        // Stamped with the current time so the fix counts as fresh.
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(fix);
    }

    @Test
    public void logsInSyncsAndTakesTheDayFlagFromTheStatus() throws Exception {
        app = new LiveApp();
        // A device is up for more than the half minute the app leaves between recorded fixes.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(31));
        ContextService service = app.start();
        app.register();
        fixAtMidnight(service);
        // The night-vision flag is set from the status reply, so this waits for login, sync and
        // one status round trip.
        assertTrue(app.until(() -> service.settingsStore.getBoolean(RegistryKeys.NIGHT_VISION), 20000));

        List<Class<?>> order = new ArrayList<>();
        // Keeps each request class once, at the place of its first arrival, so the asserts below
        // compare first-send order.
        for (Packet request : app.tap.received(Packet.class)) {
            if (!order.contains(request.getClass())) order.add(request.getClass());
        }
        assertTrue(order.indexOf(DeviceRegistrationRequest.class) < order.indexOf(FavoritesSyncRequest.class));
        assertTrue(order.indexOf(FavoritesSyncRequest.class) < order.indexOf(ResourceManifestRequest.class));
        assertTrue(order.indexOf(ResourceManifestRequest.class) < order.indexOf(RouteRequest.class));
        // The login request carries the stored secret as its id.
        assertEquals(service.registrationStore.secret,
                ServerTap.root(app.tap.received(DeviceRegistrationRequest.class).get(0)).getString("id"));
        PropertyBag status = ServerTap.root(app.tap.received(RouteRequest.class).get(0));
        // The first status request carries exactly one recorded location, the simulated fix.
        assertEquals(1, status.getBag("user.loc").getBags("locations").length);
    }

    @Test
    public void loginRefusedAsUnauthorisedLogsOut() throws Exception {
        app = new LiveApp();
        // Every login is refused as unauthorised.
        app.tap.on(DeviceRegistrationRequest.class, request -> ServerTap.error(ServerExceptionIdentifiers.E_UNAUTHORIZED));
        ContextService service = app.start();
        app.register();
        // The refusal must log the app out, which clears the online state.
        assertTrue(app.until(() -> !service.registrationStore.isOnline(), 15000));
        // Four more seconds of pumping leaves time in which a status request could have been sent.
        app.harness.pump(4000);
        assertTrue(app.tap.received(RouteRequest.class).isEmpty());
    }

    @Test
    public void loginFailingOnTheServerSideKeepsTheAccount() throws Exception {
        app = new LiveApp();
        // A server-side failure marks the service as down but keeps the account.
        app.tap.on(DeviceRegistrationRequest.class, request -> ServerTap.error(ServerExceptionIdentifiers.E_INTERNAL_SERVER_ERROR));
        ContextService service = app.start();
        app.register();
        assertTrue(app.until(() -> service.registrationStore.isServiceDown(), 15000));
        assertTrue(service.registrationStore.isOnline());
        assertTrue(app.tap.received(RouteRequest.class).isEmpty());
    }

    @Test
    public void loginStoresTheServerListItGives() throws Exception {
        app = new LiveApp();
        String other = "http://localhost:1/protocol/v3";
        app.tap.on(DeviceRegistrationRequest.class, request -> {
            PropertyBag login = new PropertyBag();
            login.putLong("time", System.currentTimeMillis());
            login.putString("cert", ServerTap.root(request).getString("cert"));
            // The server names the unreachable port 1 first and the tap second.
            login.putObject("servers", new String[]{other, app.tap.url()});
            return ServerTap.reply(0x20003, login);
        });
        ContextService service = app.start();
        app.register();
        // The stored list must start with the tap's url, the server in use, followed by the other
        // one.
        String expected = app.tap.url() + "," + other;
        assertTrue(app.until(() -> expected.equals(service.settingsStore.getString(RegistryKeys.SERVERS_LIST_KEY)), 15000));
    }

    @Test
    public void statusWaitsAMinuteWhileNoFixesAreCollected() throws Exception {
        app = new LiveApp();
        // With both location permissions denied, no fixes are collected.
        shadowOf(app.harness.app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        app.start();
        app.register();
        assertTrue(app.until(() -> app.tap.received(RouteRequest.class).size() == 1, 15000));
        // Seven more seconds without a second status request shows the poll does not follow on
        // quickly.
        app.harness.pump(7000);
        assertEquals(1, app.tap.received(RouteRequest.class).size());
        // Once a minute has passed, exactly one more status request is due.
        app.harness.idleFor(Duration.ofSeconds(60));
        assertTrue(app.until(() -> app.tap.received(RouteRequest.class).size() == 2, 8000));
    }
}

/*
 * Builds a running app for the map, route and guidance tests. The constructor writes the
 * ServerTap's url into the preferences before ContextService starts, so the service talks to the
 * tap, then waits for initialisation; register() then runs RegistrationJob through run(), logs in,
 * triggers the post-registration sync and waits for the route types that route() and navigateTo()
 * need. open, opened, choose and drive act on screens, fix feeds GPS through the platform
 * LocationManager, and every wait goes through await, which pumps the app's loop in 100 ms steps.
 * close() stops the app first, then the server.
 */
package com.welrira.routing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.welrira.AppHarness;
import com.welrira.Orange.R;
import com.welrira.datamodel.FixedPointLocation;
import com.welrira.datamodel.Position;
import com.welrira.exceptions.JobException;
import com.welrira.jobs.CancelableJob;
import com.welrira.jobs.RegistrationJob;
import com.welrira.jobs.ScreenFlow;
import com.welrira.net.protocol.errors.AccountRegistrationResponse;
import com.welrira.net.protocol.objects.ClientConnectionType;
import com.welrira.net.protocol.objects.PointArray;
import com.welrira.net.protocol.objects.RouteRequest;
import com.welrira.net.protocol.objects.Waypoint;
import com.welrira.services.context.ContextService;
import com.welrira.services.core.IntentAction;
import com.welrira.services.navigation.RouteDefinition;
import com.welrira.settings.PersistentRegistryKeys;
import com.welrira.settings.PersistentSettingsStore;
import com.welrira.ui.activity.map.MapViewActivity;
import com.welrira.ui.activity.menus.MainMenuActivity;
import com.welrira.ui.activity.misc.UserTutorialActivity;
import com.welrira.model.planner.PlannerModel;
import com.welrira.net.protocol.objects.RouteTypes;
import com.welrira.ui.workflow.util.MultiRouteSettings;
import com.welrira.ui.utils.jobdialogs.JobListener;
import com.welrira.view.AlternativesOverlay;

import org.microemu.android.MicroEmulator;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import standin.server.ServerTap;

import static org.robolectric.Shadows.shadowOf;

/**
 * The running app for the map, route and guidance tests: the core service started and
 * initialised as on a device, a device registered with the stand-in server through the app's
 * own RegistrationJob, and jobs run by the service's JobExecutor.
 */
public final class RouteHarness {
    public final AppHarness app;
    /** The stand-in server, with a test's own replies where it gives none; it keeps the requests. */
    public final ServerTap server;
    public final ContextService service;
    /** The last screen opened, to leave and return to. */
    public ActivityController<? extends Activity> screen;
    /** The screens from the launcher on (drive). */
    public ScreenFlow flow;

    public RouteHarness() throws Exception {
        app = new AppHarness();
        server = new ServerTap();
        // commit() writes synchronously, so the server list is in place before the service reads
        // it.
        PreferenceManager.getDefaultSharedPreferences(app.app).edit().putString("pref_servers_list", server.url()).commit();
        service = app.service();
        app.app.startService(new Intent(app.app, ContextService.class));
        // Waits up to 20 s; the service's managers are used by later calls only once initialised.
        await(() -> service.initialized, 20000);
    }

    /** Registers this device as the registration screens do, so the authorised jobs may run. */
    public RouteHarness register() throws Exception {
        // Apart from the client config and tracker, all arguments are null or false, with a Wi-Fi
        // connection type.
        AccountRegistrationResponse answer = run(new RegistrationJob(service.getClientConfig(), null, null, null, service.tracker,
                null, null, null, null, false, null, null, ClientConnectionType.WIFI));
        // Stores the server's certificate and id, making the device signed in for the jobs that
        // need it.
        service.registrationStore.login(answer.getCert(), answer.getId(), false);
        // The screens then have the new user's data synchronised at once: the server's route
        // types come with it.
        IntentAction.POST_REGISTRATION.send(app.app);
        // Non-empty route types show the sync has arrived; route() and navigateTo() fail without
        // them.
        await(() -> routeTypes().items.length > 0, 20000);
        return this;
    }

    /** Runs the job on the app's JobExecutor and returns its result; its failure is thrown. */
    public <V, T extends CancelableJob<V>> V run(T job) throws Exception {
        // One-slot arrays so the anonymous listener can report back; outcome holds either the
        // result or the JobException.
        final Object[] outcome = new Object[1];
        final boolean[] done = new boolean[1];
        service.jobExecutor.execute(new JobListener<V, T>() {
            @Override
            public void onResult(T job, V result) {
                outcome[0] = result;
                done[0] = true;
            }

            @Override
            public void onSuccess(T job) {
                // A job ending in success without a result leaves outcome null, so run returns
                // null.
                done[0] = true;
            }

            @Override
            public void onFailure(T job, JobException exception) {
                outcome[0] = exception;
                done[0] = true;
            }
        }, job);
        // The listener's calls arrive while the app is pumped, so await both drives the job and
        // waits for it, for up to 20 s.
        await(() -> done[0], 20000);
        // The job's own exception is rethrown so the caller sees its failure instead of a null
        // result.
        if (outcome[0] instanceof JobException) {
            throw (JobException) outcome[0];
        }
        @SuppressWarnings("unchecked")
        V result = (V) outcome[0];
        return result;
    }

    /** A screen of the app started from the intent as the system starts it: created, started, resumed. */
    public <T extends Activity> T open(Class<T> type, Intent intent) throws Exception {
        // setup() creates, starts and resumes the screen; it is kept in screen for leaving and
        // returning later.
        screen = Robolectric.buildActivity(type, intent).setup();
        // Lets the app run 500 ms so work posted on resume has happened.
        app.pump(500);
        return type.cast(screen.get());
    }

    /** The screen the given one started, opened. */
    public Activity opened(Activity from) throws Exception {
        // If the screen started nothing, started is null and the next line throws.
        Intent started = shadowOf(from).getNextStartedActivity();
        // The class is taken from the intent's component, so the screen opens exactly as it was
        // started.
        return open(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started);
    }

    /**
     * The user picks the route in the given row of the map's chooser (AlternativesOverlay) and
     * taps navigate; the route once guidance follows it.
     */
    public RouteDefinition choose(final MapViewActivity map, int row) throws Exception {
        final AlternativesOverlay[] overlay = new AlternativesOverlay[1];
        // Waits until the overlay exists, is visible and has its route summaries; the array holds
        // it because the lambda cannot assign a local.
        await(() -> (overlay[0] = (AlternativesOverlay) map.findViewById(R.id.alternatives_overlay)) != null
                && overlay[0].getVisibility() == View.VISIBLE && overlay[0].routeSummaries != null, 15000);
        ((ViewGroup) overlay[0].findViewById(R.id.upper_panel)).getChildAt(row).performClick();
        // Taps navigate for the chosen row.
        overlay[0].navigate.navigateView.performClick();
        // Guidance has the route once the map manager holds one and the progress dialog is gone.
        await(() -> service.mapManager.getRoute() != null
                && map.getSupportFragmentManager().findFragmentByTag("progress_dialog") == null, 15000);
        return service.mapManager.getRoute();
    }

    /**
     * From the launcher to guidance, as the user goes (onboarding seen on an earlier start): the
     * main menu's tutorial closed, its search for the place, once the search's wait has closed
     * the place's drive button on the results' map, Next in the route settings and the first
     * route of the chooser navigated. The screens stop and resume as the system has them (flow).
     */
    public MapViewActivity drive(String place) throws Exception {
        // Marks onboarding as already seen, so the flow goes straight to the tutorial.
        new PersistentSettingsStore(app.app).putBoolean(PersistentRegistryKeys.SHOW_MARKETING_SCREENS, false);
        // Starts from the launcher activity, as the system would.
        flow = new ScreenFlow(app, new Intent(app.app, MicroEmulator.class));
        // Back closes the tutorial.
        flow.until(UserTutorialActivity.class, 20000).onBackPressed();
        final MainMenuActivity menu = flow.until(MainMenuActivity.class, 10000);
        await(() -> menu.findViewById(R.id.search).hasOnClickListeners(), 10000);
        ((EditText) menu.findViewById(R.id.editor)).setText(place);
        menu.findViewById(R.id.search).performClick();
        // The search is over once the menu has started a screen and its progress dialog has
        // closed.
        await(() -> shadowOf(menu).peekNextStartedActivity() != null
                && menu.getSupportFragmentManager().findFragmentByTag("progress_dialog") == null, 15000);
        final MapViewActivity map = flow.until(MapViewActivity.class, 10000);
        await(() -> map.findViewById(R.id.primary_action_button) != null, 10000);
        // The place's drive button on the results' map.
        map.findViewById(R.id.primary_action_button).performClick();
        // The route settings dialog; its positive button is Next.
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing(), 10000);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The first route of the chooser.
        choose(map, 0);
        return map;
    }

    /** Pumps the app until the condition holds; fails after the given time. */
    public void await(Callable<Boolean> condition, long millis) throws Exception {
        // Checks before each pump, 100 ms at a time; with millis 250 the condition is checked at
        // 0, 100, 200 and 300 ms, and the check at 300 fails with the timeout.
        for (long waited = 0; !condition.call(); waited += 100) {
            if (waited > millis) {
                throw new AssertionError("timed out");
            }
            app.pump(100);
        }
    }

    /**
     * A GPS fix from the device's GPS provider, driving at the given speed (km/h) and bearing, as
     * the platform LocationManager hands it to the app.
     */
    public void fix(double lat, double lon, float speedKmh, float bearing) throws Exception {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setAccuracy(5f);
        // LocationManager takes speed in m/s, so km/h is divided by 3.6: 90 km/h becomes 25 m/s.
        location.setSpeed(speedKmh / 3.6f);
        location.setBearing(bearing);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager manager = (LocationManager) app.app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).simulateLocation(location);
        // The app asks for a fix a second.
        app.pump(1000);
    }

    /** A route through the given points (lat, lon pairs), as the planner builds a stored route. */
    public RouteRequest route(double... latLon) {
        // An odd trailing value is ignored, since the integer halving rounds down.
        Waypoint[] points = new Waypoint[latLon.length / 2];
        for (int i = 0; i < points.length; ++i) {
            points[i] = point(latLon[2 * i], latLon[2 * i + 1]);
        }
        // Built with the server's route types and the stored route settings.
        return PlannerModel.createRouteRequest(new PointArray(points), routeTypes(), new MultiRouteSettings(app.app)).build();
    }

    /** Navigation from where the user is to the point, as the search and point screens ask for it. */
    public RouteRequest navigateTo(double lat, double lon) {
        // The point is the destination; only the one point is given.
        return new MultiRouteSettings(app.app).buildRouteRequestForType(point(lat, lon), routeTypes());
    }

    public RouteTypes routeTypes() {
        return service.navigationService.settings.remoteData.storage.getRouteTypes();
    }

    public static Waypoint point(double lat, double lon) {
        // A Waypoint wrapping a fixed-point position at the coordinates.
        return new Waypoint(new Position(new FixedPointLocation(lat, lon)));
    }

    public void close() throws Exception {
        // The app is closed before the server it talks to.
        app.close();
        server.close();
    }

}

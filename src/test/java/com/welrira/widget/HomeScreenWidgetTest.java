package com.welrira.widget;

import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.os.PowerManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.welrira.AppHarness;
import com.welrira.Orange.R;
import com.welrira.T6Support;
import com.welrira.datamodel.FixedPointLocation;
import com.welrira.datamodel.GeoLocation;
import com.welrira.datamodel.Position;
import com.welrira.net.protocol.objects.FavoriteLocation;
import com.welrira.net.protocol.objects.RouteRequest;
import com.welrira.net.protocol.objects.Waypoint;
import com.welrira.o.location.LocationIntentActivity;
import com.welrira.o.sync.SyncJobService;
import com.welrira.o.sync.WidgetRouteCacheStore;
import com.welrira.o.widget.WelriRaWidgetProvider;
import com.welrira.settings.DefaultSettingsStore;
import com.welrira.settings.RegistryKeys;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Constructor;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home-screen widget with recent and favourite places, travel times, tap to navigate. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenWidgetTest {
    private static final FixedPointLocation HERE = new FixedPointLocation(52.2297, 21.0122);
    private AppHarness harness;

    @Before
    public void setUp() throws Exception {
        harness = new AppHarness();
        T6Support.signIn(harness.service());
        T6Support.startCore(harness);
        shadowOf((LocationManager) harness.app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        harness.service().addRecent(place("Gdansk", 54.3520, 18.6466));
        harness.service().addRecent(place("Krakow", 50.0614, 19.9366));
        // the widget's location job finds the phone here
        LocationJobService locate = Robolectric.buildService(LocationJobService.class).create().get();
        locate.onStartJob(jobParameters());
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(HERE.getLatitude());
        fix.setLongitude(HERE.getLongitude());
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) harness.app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        harness.pump(250);
        assertEquals(HERE.toKey(), new DefaultSettingsStore(harness.app).getLong(RegistryKeys.LAST_WIDGET_LOCATION));
    }

    /** The parameters the system hands a job: no extras (their constructor is hidden). */
    private static JobParameters jobParameters() throws Exception {
        Constructor<?> constructor = JobParameters.class.getDeclaredConstructors()[0];
        for (Constructor<?> other : JobParameters.class.getDeclaredConstructors()) {
            constructor = other.getParameterCount() > constructor.getParameterCount() ? other : constructor;
        }
        Object[] values = new Object[constructor.getParameterCount()];
        Class<?>[] types = constructor.getParameterTypes();
        for (int i = 0; i < values.length; i++) {
            values[i] = types[i] == Bundle.class ? new Bundle() : types[i] == PersistableBundle.class ? new PersistableBundle()
                    : types[i] == int.class ? (Object) 0 : types[i] == boolean.class ? (Object) false : null;
        }
        constructor.setAccessible(true);
        return (JobParameters) constructor.newInstance(values);
    }

    @After
    public void tearDown() throws Exception {
        harness.close();
        AppHarness.endProcess();
    }

    private static FavoriteLocation place(String name, double lat, double lon) {
        return new FavoriteLocation(name, new Waypoint(new Position(new FixedPointLocation(lat, lon))));
    }

    /** The list rows as the home screen gets them: it binds WidgetService and asks its factory. */
    private RemoteViewsService.RemoteViewsFactory recentRows() throws Exception {
        return rows(WidgetService.createRecentLocationsIntent(harness.app), 2);
    }

    private RemoteViewsService.RemoteViewsFactory rows(Intent list, int count) throws Exception {
        WidgetService service = Robolectric.buildService(WidgetService.class).create().get();
        RemoteViewsService.RemoteViewsFactory factory = service.onGetViewFactory(list);
        factory.onCreate();
        T6Support.waitFor(harness, () -> {
            factory.onDataSetChanged();
            return factory.getCount() == count;
        }, 15000);
        return factory;
    }

    private View row(RemoteViewsService.RemoteViewsFactory factory, int index) {
        RemoteViews views = factory.getViewAt(index);
        return views.apply(harness.app, new FrameLayout(harness.app));
    }

    private static String text(View row, int id) {
        return row.findViewById(id).getVisibility() == View.VISIBLE ? ((TextView) row.findViewById(id)).getText().toString() : null;
    }

    @Test
    public void widgetListsRecentPlacesWithTheirTravelTimes() throws Exception {
        // the home screen binds the placed widget; the system tells its provider it is enabled and to update it
        AppWidgetManager widgets = AppWidgetManager.getInstance(harness.app);
        ComponentName provider = new ComponentName(harness.app, WelriRaWidgetProvider.class);
        shadowOf(widgets).bindAppWidgetId(7, provider);
        harness.app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED).setComponent(provider));
        harness.app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(provider)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{7}));
        // placing it schedules one periodic location job and one periodic travel-time job
        JobScheduler jobs = harness.app.getSystemService(JobScheduler.class);
        T6Support.waitFor(harness, () -> jobs.getPendingJob(258) != null, 15000);
        assertTrue(jobs.getPendingJob(257).isPeriodic() && jobs.getPendingJob(258).isPeriodic());
        assertEquals(2, jobs.getAllPendingJobs().size());
        assertNotNull(shadowOf(widgets).getViewFor(7).findViewById(R.id.recent_list));

        RemoteViewsService.RemoteViewsFactory rows = recentRows();
        assertEquals(true, text(row(rows, 0), R.id.name).startsWith("Krakow"));
        assertEquals(true, text(row(rows, 1), R.id.name).startsWith("Gdansk"));
        assertEquals("", text(row(rows, 0), R.id.travel_time));

        // the travel-time job asks the trip service (the web stand-in, through the setting) for a
        // trip from here to each listed place: the straight line at 50 km/h
        assertEquals(2, WidgetRouteCacheStore.loadPendingRoutes(harness.app).length);
        SyncJobService sync = Robolectric.buildService(SyncJobService.class).create().get();
        sync.onStartJob(null);
        T6Support.waitFor(harness, () -> !"".equals(text(row(rows, 1), R.id.travel_time)), 15000);
        assertEquals("5 h 03 min", text(row(rows, 0), R.id.travel_time));
        assertEquals("252 km in a straight line", text(row(rows, 0), R.id.description));
        assertEquals("5 h 43 min", text(row(rows, 1), R.id.travel_time));
        assertEquals(0, WidgetRouteCacheStore.loadPendingRoutes(harness.app).length);

        // only the widget's refresh asks for the one-off location and travel-time jobs (513, 514)
        shadowOf(widgets).getViewFor(7).findViewById(R.id.refresh).performClick();
        T6Support.waitFor(harness, () -> jobs.getPendingJob(514) != null, 15000);
        assertEquals(false, jobs.getPendingJob(513).isPeriodic());
        assertEquals(4, jobs.getAllPendingJobs().size());
    }

    @Test
    public void travelTimesFetchedLongAfterBootStayFreshForFiveMinutes() throws Exception {
        // the phone has been up 17 minutes when the travel-time job runs: the times it stores
        // (about 1 020 000 ms of uptime) are fresh, and the job does not fetch them again
        RemoteViewsService.RemoteViewsFactory rows = recentRows();
        harness.idleFor(Duration.ofMinutes(17));
        SyncJobService sync = Robolectric.buildService(SyncJobService.class).create().get();
        sync.onStartJob(null);
        T6Support.waitFor(harness, () -> !"".equals(text(row(rows, 1), R.id.travel_time)), 15000);
        assertEquals(0, WidgetRouteCacheStore.loadPendingRoutes(harness.app).length);
        // five minutes on they are stale and fetched again
        harness.idleFor(Duration.ofMinutes(6));
        assertEquals(2, WidgetRouteCacheStore.loadPendingRoutes(harness.app).length);
    }

    @Test
    public void locationJobWithTheScreenOffEndsWithoutBackoff() throws Exception {
        // the periodic location job comes with the screen off: it ends at once and leaves the next
        // run to the 15-minute period, not to a growing retry backoff
        LocationJobService locate = Robolectric.buildService(LocationJobService.class).create().get();
        shadowOf((PowerManager) locate.getSystemService(Context.POWER_SERVICE)).setIsScreenOn(false);
        locate.onStartJob(jobParameters());
        assertTrue(shadowOf(locate).getIsJobFinished());
        assertFalse(shadowOf(locate).getIsRescheduleNeeded());
    }

    @Test
    public void favouritesTabListsTheNamedPlacesByName() throws Exception {
        // a place the user names (as the point name dialog does) and one left unnamed
        harness.service().settingsManager.userLocations.add(place("Wawel", 50.0540, 19.9354), "Zamek");
        harness.service().addRecent(new FavoriteLocation(null, new Waypoint(new Position(new FixedPointLocation(54.4416, 18.5601)))));

        RemoteViewsService.RemoteViewsFactory favourites = rows(WidgetService.createFavoriteLocationsIntent(harness.app), 3);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < 3; i++) {
            names.append(text(row(favourites, i), R.id.name).split(" ")[0]).append(';');
        }
        assertEquals("Gdansk;Krakow;Zamek;", names.toString());
    }

    @Test
    public void tappingARowNavigatesThere() throws Exception {
        // the home screen fills the list's tap template with the row's own extras
        java.util.List<FavoriteLocation> rows = T6Support.field(recentRows(), "routes");
        Intent tap = LocationIntentActivity.createIntent(harness.app);
        tap.fillIn(LocationIntentActivity.createLocationIntent(rows.get(0)), 0);

        LocationIntentActivity open = Robolectric.buildActivity(LocationIntentActivity.class, tap).setup().get();
        Intent map = harness.nextStarted(open, 15000).getParcelableExtra("extra.action.intent");

        assertEquals("com.welrira.ui.activity.map.ACTION_DOWNLOAD_AND_NAVIGATE", map.getAction());
        RouteRequest route = T6Support.field(harness.service().mapManager.routeRepository, "currentRoute");
        GeoLocation destination = route.routePoints.items[route.routePoints.items.length - 1].getLocation();
        assertEquals(50.0614, destination.getLatitude(), 1e-4);
        assertEquals(19.9366, destination.getLongitude(), 1e-4);
    }
}

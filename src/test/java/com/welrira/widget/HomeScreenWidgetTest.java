package com.welrira.widget;

import android.app.job.JobScheduler;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.welrira.AppHarness;
import com.welrira.Orange.R;
import com.welrira.T6Support;
import com.welrira.datamodel.FixedPoint2;
import com.welrira.datamodel.GeoLocation;
import com.welrira.datamodel.Position;
import com.welrira.net.protocol.objects.FavoriteLocation;
import com.welrira.net.protocol.objects.RouteRequest;
import com.welrira.net.protocol.objects.Waypoint;
import com.welrira.o.location.LocationIntentActivity;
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

import java.util.Arrays;

import kotlin.Pair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Job 34: the home-screen widget with recent and favourite places, travel times, tap to navigate. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenWidgetTest {
    private static final FixedPoint2 HERE = new FixedPoint2(52.2297, 21.0122);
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
        // where the widget's location job last found the phone
        new DefaultSettingsStore(harness.app).putLong(RegistryKeys.LAST_WIDGET_LOCATION, HERE.toKey());
    }

    @After
    public void tearDown() throws Exception {
        harness.close();
        T6Support.endProcess();
    }

    private static FavoriteLocation place(String name, double lat, double lon) {
        return new FavoriteLocation(name, new Waypoint(new Position(new FixedPoint2(lat, lon))));
    }

    /** The list rows as the home screen gets them: it binds WidgetService and asks its factory. */
    private RemoteViewsService.RemoteViewsFactory recentRows() throws Exception {
        WidgetService service = Robolectric.buildService(WidgetService.class).create().get();
        RemoteViewsService.RemoteViewsFactory factory = service.onGetViewFactory(WidgetService.createRecentLocationsIntent(harness.app));
        factory.onCreate();
        T6Support.waitFor(harness, () -> {
            factory.onDataSetChanged();
            return factory.getCount() == 2;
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
        AppWidgetManager widgets = AppWidgetManager.getInstance(harness.app);
        int id = shadowOf(widgets).createWidget(WelriRaWidgetProvider.class, R.layout.widget_layout);
        assertNotNull(shadowOf(widgets).getViewFor(id).findViewById(R.id.recent_list));
        // placing it schedules the location and travel-time jobs
        JobScheduler jobs = harness.app.getSystemService(JobScheduler.class);
        assertNotNull(jobs.getPendingJob(257));
        assertNotNull(jobs.getPendingJob(258));

        RemoteViewsService.RemoteViewsFactory rows = recentRows();
        assertEquals(true, text(row(rows, 0), R.id.name).startsWith("Krakow"));
        assertEquals(true, text(row(rows, 1), R.id.name).startsWith("Gdansk"));
        assertEquals("", text(row(rows, 0), R.id.travel_time));

        // the travel-time job asks for a trip from here to each listed place ...
        TripDescriptionFetcher[] pending = WidgetRouteCacheStore.loadPendingRoutes(harness.app);
        assertEquals(2, pending.length);
        TripDescriptionFetcher toKrakow = pending[0].getToPoint().getLatitude() < 51 ? pending[0] : pending[1];
        assertEquals(50.0614, toKrakow.getToPoint().getLatitude(), 1e-4);
        // ... and keeps what the trip service answers
        WidgetRouteCacheStore.saveRoutes(Arrays.asList(new Pair<>(toKrakow.getToPoint().toKey(),
                new WidgetRouteInfo("3 h 40 min", "via the A1"))), harness.app);
        assertEquals("3 h 40 min", text(row(rows, 0), R.id.travel_time));
        assertEquals("via the A1", text(row(rows, 0), R.id.description));
        assertEquals(1, WidgetRouteCacheStore.loadPendingRoutes(harness.app).length);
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

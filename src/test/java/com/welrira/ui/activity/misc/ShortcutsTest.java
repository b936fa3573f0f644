/*
 * Tests launcher shortcuts to a destination, using a LiveApp whose service is signed in and whose
 * GPS provider is enabled. Each test steps through the activity chain by hand. It builds each next
 * activity from the intent the previous one started, sets calling activities and feeds results
 * back with receiveResult, because Robolectric neither starts activities nor delivers results by
 * itself. The tests cover the launcher's picker, pinning a shortcut and starting navigation from
 * it, and a shortcut that carries only an address to search for.
 */
package com.welrira.ui.activity.misc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.location.LocationManager;
import android.widget.EditText;

import com.welrira.AppHarness;
import com.welrira.LiveApp;
import com.welrira.Orange.R;
import com.welrira.T6Support;
import com.welrira.datamodel.FixedPointLocation;
import com.welrira.datamodel.GeoLocation;
import com.welrira.datamodel.Position;
import com.welrira.net.protocol.objects.FavoriteLocation;
import com.welrira.net.protocol.objects.RouteRequest;
import com.welrira.net.protocol.objects.Waypoint;
import com.welrira.places.FavouritesJobsTest;
import com.welrira.ui.activity.core.RouteSettingsPreviewActivity;
import com.welrira.ui.activity.search.PointsListFragmentActivity;
import com.welrira.ui.activity.search.fragments.PointsListFragment;
import com.welrira.ui.workflow.util.MultiRouteSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Launcher shortcuts to a destination. */
@RunWith(RobolectricTestRunner.class)
public class ShortcutsTest {
    private LiveApp app;
    private AppHarness harness;

    @Before
    public void setUp() throws Exception {
        app = new LiveApp();
        harness = app.harness;
        T6Support.signIn(harness.service());
        shadowOf((LocationManager) harness.app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @After
    public void tearDown() throws Exception {
        app.close();
    }

    /**
     * The launcher's shortcut picker: the user picks a place saved from the map among the recent
     * ones, names the shortcut, and the launcher gets it as the picker's result.
     */
    @Test
    public void launchersShortcutPickerHandsTheShortcutToTheLauncher() throws Exception {
        app.start();
        // Saves the place titled Berlin trip, which the picker's list is waited on for below.
        FavouritesJobsTest.save(app, "berl", "Berlin trip");
        ActivityController<ExternalCreateShortcutActivity> picker = Robolectric.buildActivity(ExternalCreateShortcutActivity.class,
                new Intent(Intent.ACTION_CREATE_SHORTCUT)).setup();
        // The picker starts the recent-places list first; its intent is captured here rather than
        // run.
        Intent recent = harness.nextStarted(picker.get(), 15000);
        ActivityController<PointsListFragmentActivity> list = Robolectric.buildActivity(PointsListFragmentActivity.class, recent);
        // Setting the calling activity lets the list return its result to the picker.
        shadowOf(list.get()).setCallingActivity(picker.get().getComponentName());
        // The picker is paused before the list is set up and stopped afterwards, following the
        // order Android uses when one activity covers another.
        picker.pause();
        PointsListFragment points = (PointsListFragment) list.setup().get().getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        picker.stop();
        T6Support.waitFor(harness, () -> FavouritesJobsTest.titles(points).contains("Berlin trip"), 10000);
        // Clicking the row sets the list's result; the row's position is looked up by its title
        // rather than assumed.
        shadowOf(points.getListView()).performItemClick(FavouritesJobsTest.titles(points).indexOf("Berlin trip"));
        // The picker returns to the front, receives the list's result code and intent for the
        // request it made, and resumes, which leads it to start the naming screen.
        picker.restart();
        shadowOf(picker.get()).receiveResult(recent, shadowOf(list.get()).getResultCode(), shadowOf(list.get()).getResultIntent());
        picker.resume();
        list.pause().stop().destroy();

        Intent naming = harness.nextStarted(picker.get(), 15000);
        ActivityController<CreateShortcutActivity> create = Robolectric.buildActivity(CreateShortcutActivity.class, naming);
        shadowOf(create.get()).setCallingActivity(picker.get().getComponentName());
        picker.pause();
        EditText name = (EditText) create.setup().get().findViewById(R.id.shortcut_name);
        picker.stop();
        // The name field is filled with the place's title after setup, so the test waits for it.
        T6Support.waitFor(harness, () -> "Berlin trip".equals(name.getText().toString()), 15000);
        create.get().onCreateShortcutClicked(null);
        picker.restart();
        shadowOf(picker.get()).receiveResult(naming, shadowOf(create.get()).getResultCode(), shadowOf(create.get()).getResultIntent());
        picker.resume();

        // After the naming screen's result, the picker finishes with RESULT_OK and a result
        // intent, which is what hands the shortcut to the launcher.
        T6Support.waitFor(harness, () -> picker.get().isFinishing(), 15000);
        assertEquals(Activity.RESULT_OK, shadowOf(picker.get()).getResultCode());
        assertNotNull(shadowOf(picker.get()).getResultIntent());
    }

    /**
     * A fixed destination at 50.0614, 19.9366, checked against the end point of the navigated
     * route in the pinning test.
     */
    private static FavoriteLocation office() {
        return new FavoriteLocation("Office", new Waypoint(new Position(new FixedPointLocation(50.0614, 19.9366))));
    }

    @Test
    public void shortcutToADestinationIsPinnedAndStartsNavigationThere() throws Exception {
        // A plain activity that is only the context createIntent needs; it is built but never set
        // up.
        Activity caller = Robolectric.buildActivity(Activity.class).get();
        CreateShortcutActivity create = Robolectric.buildActivity(CreateShortcutActivity.class,
                CreateShortcutActivity.createIntent(caller, office())).setup().get();
        EditText name = (EditText) create.findViewById(R.id.shortcut_name);
        T6Support.waitFor(harness, () -> name.length() > 0, 15000);
        assertEquals("Office", name.getText().toString());
        // The newline in the typed name becomes a space in the pinned label, as the assertion
        // below shows.
        name.setText("To the\noffice");
        create.onCreateShortcutClicked(null);

        // On this path the shortcut is pinned through ShortcutManager rather than returned to a
        // caller, so exactly one pinned shortcut must exist.
        List<ShortcutInfo> pinned = harness.app.getSystemService(ShortcutManager.class).getPinnedShortcuts();
        assertEquals(1, pinned.size());
        assertEquals("To the office", pinned.get(0).getShortLabel().toString());

        // the launcher starts the shortcut; the app goes through its start to the shortcut handler
        ExternalShortcutsHandlerActivity external = Robolectric.buildActivity(ExternalShortcutsHandlerActivity.class,
                pinned.get(0).getIntent()).setup().get();
        // The external handler does not open the shortcut handler directly: the intent it starts
        // carries the handler's intent in its extra.action.intent extra.
        Intent handlerIntent = harness.nextStarted(external, 15000).getParcelableExtra("extra.action.intent");
        ShortcutsHandlerActivity handler = Robolectric.buildActivity(ShortcutsHandlerActivity.class, handlerIntent).setup().get();
        Intent settingsIntent = harness.nextStarted(handler, 15000);
        assertEquals(RouteSettingsPreviewActivity.class.getName(), settingsIntent.getComponent().getClassName());

        // the user confirms the route settings as shown
        RouteSettingsPreviewActivity settings = Robolectric.buildActivity(RouteSettingsPreviewActivity.class, settingsIntent).get();
        // The preview activity is only built, not set up. Calling onRouteSettingsForward with the
        // settings taken from the intent confirms them unchanged.
        settings.onRouteSettingsForward((MultiRouteSettings) settingsIntent.getParcelableExtra("param.multi_route_settings"));
        shadowOf(handler).receiveResult(settingsIntent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        Intent map = harness.nextStarted(handler, 15000);

        assertEquals("com.welrira.ui.activity.map.ACTION_DOWNLOAD_AND_NAVIGATE", map.getAction());
        // The route under navigation is read from the route repository's private currentRoute
        // field; its last point is the destination.
        RouteRequest route = T6Support.field(harness.service().mapManager.routeRepository, "currentRoute");
        GeoLocation destination = route.routePoints.items[route.routePoints.items.length - 1].getLocation();
        // A tolerance of 1e-4 degrees is about 11 m of latitude.
        assertEquals(50.0614, destination.getLatitude(), 1e-4);
        assertEquals(19.9366, destination.getLongitude(), 1e-4);
    }

    @Test
    public void shortcutWithAnAddressFindsThePlaceOnTheServerFirst() throws Exception {
        // The shortcut carries only an address and a category, with no coordinates, so the handler
        // has to search on the server before it can show route settings.
        Intent shortcut = new Intent(harness.app, ShortcutsHandlerActivity.class)
                .putExtra("gpsSearchAddress", "Wroclaw").putExtra("gpsSearchCategory", "2");
        ShortcutsHandlerActivity handler = Robolectric.buildActivity(ShortcutsHandlerActivity.class, shortcut).setup().get();
        Intent settingsIntent = harness.nextStarted(handler, 15000);

        assertEquals(RouteSettingsPreviewActivity.class.getName(), settingsIntent.getComponent().getClassName());
        // The found place travels as a data chunk under param.destination and is rebuilt from its
        // storage form.
        FavoriteLocation found = FavoriteLocation.fromStorage(
                com.welrira.utils.DataChunkParcelable.readFromIntent(settingsIntent, "param.destination"));
        // Matching these coordinates within 1e-3 degrees shows that the server's search result
        // became the destination.
        assertEquals(51.1079, found.location.getLocation().getLatitude(), 1e-3);
        assertEquals(17.0385, found.location.getLocation().getLongitude(), 1e-3);
    }
}

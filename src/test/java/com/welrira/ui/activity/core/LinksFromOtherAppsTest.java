/*
 * Feeds links into IntentsHandlerActivity as another app would and follows where they lead. A
 * valid link ends in a start of MainMenuActivity with ACTION_PROCEED, whose 'extra.action.intent'
 * holds the screen to go on to; open returns that intent for the checks. An invalid link leaves an
 * error dialog on the handler instead. Each test gets a signed-in AppHarness with the GPS provider
 * enabled. Navigate links are judged by the destination of the route request that the map
 * manager's repository keeps.
 */
package com.welrira.ui.activity.core;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;

import com.welrira.AppHarness;
import com.welrira.Orange.R;
import com.welrira.T6Support;
import com.welrira.bluetooth.BluetoothAutostartReceiver;
import com.welrira.datamodel.FixedPointLocation;
import com.welrira.datamodel.GeoLocation;
import com.welrira.net.protocol.objects.RouteRequest;
import com.welrira.net.protocol.objects.Waypoint;
import com.welrira.settings.DefaultSettingsStore;
import com.welrira.settings.PersistentRegistryKeys;
import com.welrira.settings.PersistentSettingsStore;
import com.welrira.settings.RegistryKeys;
import com.welrira.ui.activity.map.MapSearchResults;
import com.welrira.ui.activity.map.MapViewActivity;
import com.welrira.ui.activity.menus.MainMenuActivity;
import com.welrira.ui.activity.menus.settings.preference.legacy.LegacyAutostartSettingsPreferenceActivity;
import com.welrira.utils.freesearch.QueryParams;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Opening the app from other apps' links (geo: and welrira://). */
@RunWith(RobolectricTestRunner.class)
public class LinksFromOtherAppsTest {
    private AppHarness harness;

    @Before
    public void setUp() throws Exception {
        harness = new AppHarness();
        T6Support.signIn(harness.service());
        shadowOf((LocationManager) harness.app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @After
    public void tearDown() throws Exception {
        harness.close();
        AppHarness.endProcess();
    }

    /** Opens the link as another app would; the screen the app goes on to (through the main menu). */
    private Intent open(String link) throws Exception {
        return open(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
    }

    private Intent open(Intent intent) throws Exception {
        // setup() runs the activity through create, start and resume, so it handles its intent
        // before nextStarted waits up to 15 s for the screen it starts.
        IntentsHandlerActivity handler = Robolectric.buildActivity(IntentsHandlerActivity.class, intent).setup().get();
        Intent next = harness.nextStarted(handler, 15000);
        // Every handled link must go through the main menu first. The real target rides along as
        // the 'extra.action.intent' parcelable, which is what callers check.
        assertEquals(MainMenuActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(MainMenuActivity.ACTION_PROCEED, next.getAction());
        return next.getParcelableExtra("extra.action.intent");
    }

    private GeoLocation routeDestination() throws Exception {
        // currentRoute is read from the repository by reflection. The destination is its last
        // waypoint, which is the one a navigate link names.
        RouteRequest route = T6Support.field(harness.service().mapManager.routeRepository, "currentRoute");
        Waypoint[] points = route.routePoints.items;
        return points[points.length - 1].getLocation();
    }

    @Test
    public void navigateLinkPlansARouteToItsPoint() throws Exception {
        Intent map = open("welrira://navigate?lat=52.2297&lon=21.0122&type=1");

        assertEquals("com.welrira.ui.activity.map.ACTION_DOWNLOAD_AND_NAVIGATE", map.getAction());
        // The forwarded intent must carry 'extra.exported' as true, and the false default makes a
        // missing extra fail.
        assertTrue(map.getBooleanExtra("extra.exported", false));
        assertEquals(52.2297, routeDestination().getLatitude(), 1e-4);
        assertEquals(21.0122, routeDestination().getLongitude(), 1e-4);
    }

    @Test
    public void pointLinkShowsItsPointOnTheMap() throws Exception {
        Intent map = open("welrira://point?lat=52.2297&lon=21.0122");

        // A point link becomes a search result. Its first entry holds the coordinates, converted
        // with FixedPointLocation.fromLocation before they are compared.
        MapSearchResults results = map.getParcelableExtra("extra.search_results");
        FixedPointLocation point = FixedPointLocation.fromLocation(results.results.get(0).location.location.getLocation());
        assertEquals(52.2297, point.getLatitude(), 1e-4);
        assertEquals(21.0122, point.getLongitude(), 1e-4);
    }

    /** The Bluetooth autostart offer's tap opens the autostart settings, and nothing more. */
    @Test
    public void autostartOfferOpensItsSettings() throws Exception {
        // The autostart setting and a registration id are in place before the connect event is
        // delivered.
        new DefaultSettingsStore(harness.app).putBoolean(RegistryKeys.BLUETOOTH_AUTOSTART_ENABLED, true);
        new PersistentSettingsStore(harness.app).putString(PersistentRegistryKeys.REGISTRATION_ID, T6Support.ACCOUNT_ID);
        BluetoothDevice kit = ShadowBluetoothDevice.newInstance("00:AA:BB:CC:DD:EE");
        // BluetoothClass is built through its constructor by reflection with the car-audio device
        // class, so the connected device reports car audio.
        shadowOf(kit).setBluetoothClass(ReflectionHelpers.callConstructor(BluetoothClass.class,
                ReflectionHelpers.ClassParameter.from(int.class, BluetoothClass.Device.AUDIO_VIDEO_CAR_AUDIO)));
        new BluetoothAutostartReceiver().onReceive(harness.app, new Intent(BluetoothDevice.ACTION_ACL_CONNECTED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, kit));
        // The offer is posted as notification 2, and sending its content intent acts as the user's
        // tap.
        shadowOf((NotificationManager) harness.app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(2).contentIntent.send();
        harness.pump(250);

        // The activity that tap started is replayed through open, so it must pass the main menu
        // like any link, and no dialog may have appeared on the way.
        Intent settings = open(shadowOf(harness.app).getNextStartedActivity());
        assertEquals(LegacyAutostartSettingsPreferenceActivity.class.getName(), settings.getComponent().getClassName());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void geoLinkSearchesTheMapForItsPlace() throws Exception {
        // The q parameter arrives URL-encoded. The search params must hold it decoded as 'Old
        // Town', and the action must be ACTION_SEARCH.
        Intent map = open("geo:52.2297,21.0122?q=Old%20Town");

        assertEquals("com.welrira.ui.activity.map.ACTION_SEARCH", map.getAction());
        assertEquals("Old Town", ((QueryParams) map.getParcelableExtra("extra.search_params")).query);
    }

    /** A geo: link with coordinates and no label shows the point there; one that names no point says so. */
    @Test
    public void geoLinkWithOnlyCoordinatesShowsThatPointAndOneWithNoneSaysSo() throws Exception {
        // A geo: link with a place name but neither coordinates nor q must raise the
        // nothing-to-show dialog, polled for up to 15 s.
        Robolectric.buildActivity(IntentsHandlerActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("geo:Rome"))).setup();
        T6Support.waitFor(harness, () -> ShadowDialog.getLatestDialog() != null, 15000);
        assertTrue(T6Support.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("There is nothing to show."));

        // The forwarded intent of the coordinate link is fed to a real MapViewActivity. The check
        // waits until the screen's texts begin with the place found there.
        MapViewActivity map = Robolectric.buildActivity(MapViewActivity.class, open("geo:48.2082,16.3738")).setup().get();
        T6Support.waitFor(harness, () -> T6Support.texts(map.getWindow().getDecorView()).startsWith("Vienna\nAustria\n"), 15000);
    }

    /** A geo: link holding one number and no comma names no point either. */
    @Test
    public void geoLinkWithOneValueSaysThereIsNothingToShow() throws Exception {
        // A single value with no comma is not taken as a point, so the same dialog must appear.
        Robolectric.buildActivity(IntentsHandlerActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("geo:52.2297"))).setup();
        T6Support.waitFor(harness, () -> ShadowDialog.getLatestDialog() != null, 15000);
        assertTrue(T6Support.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("There is nothing to show."));
    }

    @Test
    public void navigateLinkWithOnlyANameFindsThePlaceOnTheServer() throws Exception {
        // Only a name is given, so the destination must come from the server's lookup, checked to
        // within 1e-3 degrees.
        open("welrira://navigate?q=Warsaw");

        assertEquals(52.2297, routeDestination().getLatitude(), 1e-3);
        assertEquals(21.0122, routeDestination().getLongitude(), 1e-3);
    }

    @Test
    public void linkWithoutDataSaysSoAndCloses() throws Exception {
        // An ACTION_VIEW intent with no data at all.
        IntentsHandlerActivity handler = Robolectric.buildActivity(IntentsHandlerActivity.class,
                new Intent(Intent.ACTION_VIEW)).setup().get();
        T6Support.waitFor(harness, () -> ShadowDialog.getLatestDialog() != null, 15000);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(T6Support.texts(dialog.getWindow().getDecorView()).contains(handler.getString(R.string.empty_data)));

        // Confirming the dialog must finish the handler, so nothing is left open behind it.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        harness.pump(250);
        assertTrue(handler.isFinishing());
    }
}

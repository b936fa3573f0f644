/*
 * Drives the map screen's call and arrival-SMS commands through DriveHarness, which starts the app
 * for a registered user; start makes a fresh harness for each test and stop ends its process. Each
 * dial is checked by the intent it starts, read from the harness's nextStarted or from
 * Robolectric's queue of started activities. Whether the help screen offers a call depends on the
 * package manager resolving a dial intent, which installDialer arranges.
 */
package com.welrira.drive;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.welrira.Orange.R;
import com.welrira.ui.activity.map.MapViewActivity;
import com.welrira.ui.activity.menus.settings.CallForHelpActivity;
import com.welrira.ui.mapview.Command;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Calls and the arrival SMS from the map screen's commands. */
@RunWith(RobolectricTestRunner.class)
public class ContactsCallsTest {
    private DriveHarness app;

    @Before
    public void start() throws Exception {
        app = new DriveHarness();
    }

    @After
    public void stop() throws Exception {
        app.close();
    }

    /** The phone has a dialer, as a device with a phone app has. */
    private void installDialer() {
        ResolveInfo dialer = new ResolveInfo();
        dialer.activityInfo = new ActivityInfo();
        dialer.activityInfo.packageName = "com.android.dialer";
        dialer.activityInfo.name = "DialtactsActivity";
        // Robolectric's package manager resolves no activities by default, so registering one for
        // ACTION_DIAL on a bare tel: URI is what lets the help screen find a dialer and show its
        // call button.
        shadowOf(app.app.app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:")), dialer);
    }

    private MapViewActivity map() throws Exception {
        return app.open(MapViewActivity.class, MapViewActivity.createBrowseMapIntent(app.app.app));
    }

    @Test
    public void callForHelpShowsWhereTheDriverIsAndDialsTheEmergencyNumber() throws Exception {
        installDialer();
        // Speed and bearing are zero, so this is a standing fix at the point the help screen then
        // shows.
        app.fix(52.2297, 21.0122, 0f, 0f);
        MapViewActivity map = map();
        map.onCommand(Command.CALL_FOR_HELP);
        Intent started = app.app.nextStarted(map, 1000);
        assertEquals(CallForHelpActivity.class.getName(), started.getComponent().getClassName());

        CallForHelpActivity help = app.open(CallForHelpActivity.class, started);
        String shown = ((TextView) help.findViewById(R.id.value)).getText().toString();
        // The fix is shown in degrees, minutes and seconds. 52.2297 gives 52°, then 0.2297 × 60 =
        // 13.782 gives 13', then 0.782 × 60 = 46.92". 21.0122 gives 21°, then 0.732 gives 00',
        // then 43.92".
        assertEquals("N52°13'46.92\"\nE21°00'43.92\"", shown);
        View call = help.findViewById(R.id.call_for_help);
        assertEquals(View.VISIBLE, call.getVisibility());
        call.performClick();
        // The click starts the dial intent from the help activity itself, so that activity's
        // shadow queue holds it.
        Intent dial = shadowOf(help).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:112", dial.getDataString());
    }

    @Test
    public void callForHelpOnADeviceThatCannotDialOffersNoCall() throws Exception {
        app.fix(52.2297, 21.0122, 0f, 0f);
        // No dialer is installed in this test, and the activity is opened directly rather than
        // through the map's command.
        CallForHelpActivity help = app.open(CallForHelpActivity.class, new Intent(app.app.app, CallForHelpActivity.class));
        assertEquals(View.GONE, help.findViewById(R.id.call_for_help).getVisibility());
    }

    @Test
    public void theRoadAssistanceCommandDialsItsNumber() throws Exception {
        MapViewActivity map = map();
        map.onCommand(Command.CALL_GDDKIA);
        Intent dial = app.app.nextStarted(map, 500);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:19111", dial.getDataString());
    }

    @Test
    public void anArrivalSmsWithoutARouteIsRefused() throws Exception {
        MapViewActivity map = map();
        map.onCommand(Command.SEND_ARRIVAL_SMS);
        app.app.pump(250);
        // Without a route the command is refused with a toast. No activity, such as a messaging
        // app, is started within half a second, so nextStarted returns null.
        assertEquals(app.app.app.getString(R.string.out_of_route_message), ShadowToast.getTextOfLatestToast());
        assertNull(app.app.nextStarted(map, 500));
    }
}

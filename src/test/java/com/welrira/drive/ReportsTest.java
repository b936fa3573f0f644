/*
 * Exercises warning reports and new places end to end through DriveHarness. start waits for the
 * server's configuration and opens the browse map; each test drives the map or the place form,
 * then reads what the tap received. rootOf takes the first value of a packet's body, where the
 * request's fields sit. reportMenu is static so another test can open the menu the same way with
 * its own harness.
 */
package com.welrira.drive;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.welrira.Orange.R;
import com.pellevio.exceptions.ServerExceptionIdentifiers;
import com.welrira.datamodel.FixedPointLocation;
import com.welrira.datamodel.Position;
import com.welrira.model.storage.PropertyBag;
import com.welrira.net.protocol.Packet;
import com.welrira.net.protocol.objects.FavoriteLocation;
import com.welrira.net.protocol.objects.LocationInfo;
import com.welrira.net.protocol.objects.LocationList;
import com.welrira.net.protocol.objects.Warning;
import com.welrira.net.protocol.objects.WarningList;
import com.welrira.net.protocol.objects.Waypoint;
import com.welrira.ui.activity.forms.FormActivity;
import com.welrira.ui.activity.map.MapViewActivity;
import com.welrira.ui.mapview.Command;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Reporting a warning from the map screen. */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest {
    /**
     * Request ids as the tap records them: a warning report, a new place, an address lookup and
     * the status.
     */
    static final int REPORT = 0x1000D;
    static final int ADD_PLACE = 0x10045;
    static final int ADDRESS = 0x10046;
    static final int STATUS = 0x10006;
    private DriveHarness app;
    private MapViewActivity map;

    @Before
    public void start() throws Exception {
        app = new DriveHarness();
        // The report menu offers the configured warning types, so the map is opened only once they
        // are stored.
        assertTrue(app.configured(10000));
        map = app.open(MapViewActivity.class, MapViewActivity.createBrowseMapIntent(app.app.app));
    }

    @After
    public void stop() throws Exception {
        app.close();
    }

    /** Opens the report menu and picks the warning type of the given position in it. */
    static GridView reportMenu(DriveHarness app, MapViewActivity map) throws Exception {
        // The menu needs a position. This fix, at 10 m/s, is what the report and the next status
        // carry.
        app.fix(52.2301, 21.0122, 10f, 0f);
        map.onCommand(Command.REPORT_ACTION);
        app.app.pump(250);
        // The grid holds one child view per warning type offered.
        return (GridView) map.findViewById(R.id.warnings_items);
    }

    @Test
    public void aSpeedCameraIsReportedWhereTheDriverIs() throws Exception {
        GridView types = reportMenu(app, map);
        // Only the types the server lets users report are offered.
        assertEquals(2, types.getChildCount());
        assertEquals("Speed camera\nVoice note\n", DriveHarness.texts(types));
        // Position 0 is the speed camera, which the request sends as type id 1.
        types.performItemClick(types.getChildAt(0), 0, 0);
        // The status that carries the fix brings the cameras near it (and drops earlier reports).
        assertTrue(app.until(10000, () -> app.service().mapManager.getFirstResult() != null));
        // Touching the map confirms the report.
        View buttons = map.findViewById(R.id.map_buttons);
        // A bare ACTION_DOWN at (10, 10) on the buttons layer is enough to confirm the report.
        buttons.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertTrue(app.received(REPORT, 1, 5000));

        PropertyBag report = rootOf(app.server.received(REPORT).get(0));
        assertEquals(1, report.getInt("type.id").intValue());
        // The report carries the user's recent fixes; the last one is the fix sent in reportMenu.
        LocationInfo[] track = new LocationList(report.getBag("user.loc")).items;
        assertEquals(52.2301, track[track.length - 1].location.getLatitude(), 1e-5);
        assertTrue(app.until(5000, () -> "Thank you: your report (type 1) near Warsaw is taken".equals(ShadowToast.getTextOfLatestToast())));
        // The reported camera is drawn on the map at once, after the cameras the status brought.
        Warning[] shown = ((WarningList) app.service().mapManager.getSecondResult().obj).items;
        Warning drawn = shown[shown.length - 1];
        assertEquals(1, drawn.typeId);
        assertEquals(52.2301, drawn.location.getLatitude(), 1e-4);
    }

    @Test
    public void aNewPlaceIsSentWithTheAddressTheServerFoundForIt() throws Exception {
        map.onAddNewPoi(new FavoriteLocation(new Waypoint(new Position(new FixedPointLocation(52.2297, 21.0122)))));
        Intent started = app.app.nextStarted(map, 1000);
        FormActivity form = app.open(FormActivity.class, started);
        // The city is filled in once the address lookup is answered.
        assertTrue(app.until(5000, () -> "Warsaw".equals(text(form, R.id.poi_city))));
        // Categories come from the server's tree, without those it does not take.
        Spinner categories = (Spinner) form.findViewById(R.id.poi_category);
        assertEquals(3, categories.getAdapter().getCount());
        // Index 2 of the three offered categories is sent as category id 101.
        categories.setSelection(2);
        ((EditText) form.findViewById(R.id.poi_name)).setText("Bar Mleczny");
        // The send button's inner container is the view that carries the click handler.
        form.findViewById(R.id.sendButton).findViewById(R.id.main_container).performClick();
        assertTrue(app.received(ADD_PLACE, 1, 5000));

        PropertyBag place = rootOf(app.server.received(ADD_PLACE).get(0)).getBag("poi.descriptor");
        assertEquals("Bar Mleczny", place.getString("name"));
        assertEquals(101, place.getInt("category.id").intValue());
        assertEquals("Warsaw", place.getString("city"));
        // The form finishes after sending, and the thanks toast follows.
        assertTrue(app.until(5000, form::isFinishing));
        assertEquals(app.app.app.getString(R.string.poi_added_thanks), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theFirstTapAfterAFixOffersTheReportsAndTheNextStatusStillCarriesTheFix() throws Exception {
        // A first status must arrive so that later ones can be told apart by the count taken now.
        assertTrue(app.received(STATUS, 1, 15000));
        final int sent = app.server.received(STATUS).size();
        assertEquals(2, reportMenu(app, map).getChildCount());
        // The next status request, a minute on at most, carries the fix the menu was opened at.
        app.app.idleFor(java.time.Duration.ofSeconds(61));
        assertTrue(app.until(15000, () -> {
            java.util.List<Packet> statuses = app.server.received(STATUS);
            // Only statuses after the recorded count are checked. One without user.loc counts as
            // carrying no fixes.
            for (Packet status : statuses.subList(sent, statuses.size())) {
                PropertyBag fixes = rootOf(status).getBag("user.loc");
                LocationInfo[] carried = fixes != null ? new LocationList(fixes).items : new LocationInfo[0];
                // The last carried fix must match the menu's latitude to within 1e-5.
                if (carried.length > 0 && Math.abs(carried[carried.length - 1].location.getLatitude() - 52.2301) < 1e-5) {
                    return true;
                }
            }
            return false;
        }));
    }

    @Test
    public void noReportIsOfferedWithoutAPosition() throws Exception {
        // No fix has been sent in this test, so the app has no position.
        map.onCommand(Command.REPORT_ACTION);
        app.app.pump(250);
        assertEquals(app.app.app.getString(R.string.gps_not_fixed), ShadowToast.getTextOfLatestToast());
        // The warnings panel stays hidden when there is no position.
        assertEquals(View.GONE, map.findViewById(R.id.cb_warnings).getVisibility());
    }

    @Test
    public void aReportTheServerRefusesShowsWhy() throws Exception {
        // Every report request is answered with an access-denied error carrying this text, and the
        // toast shows the server's own message.
        app.server.fail(REPORT, ServerExceptionIdentifiers.E_ACCESS_DENIED, "Reports are not taken here");
        GridView types = reportMenu(app, map);
        types.performItemClick(types.getChildAt(0), 0, 0);
        app.app.pump(250);
        map.findViewById(R.id.map_buttons).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertTrue(app.until(5000, () -> "Reports are not taken here".equals(ShadowToast.getTextOfLatestToast())));
        // A refused report is no reason to sign the user out.
        assertTrue(app.service().registrationStore.isOnline());
    }

    @Test
    public void aPlaceWithoutANameIsNotSent() throws Exception {
        map.onAddNewPoi(new FavoriteLocation(new Waypoint(new Position(new FixedPointLocation(52.2297, 21.0122)))));
        FormActivity form = app.open(FormActivity.class, app.app.nextStarted(map, 1000));
        // No name has been typed, so the form refuses before anything is sent.
        form.findViewById(R.id.sendButton).findViewById(R.id.main_container).performClick();
        app.app.pump(500);
        assertEquals(app.app.app.getString(R.string.fill_all_data), ShadowToast.getTextOfLatestToast());
        assertTrue(app.server.received(ADD_PLACE).isEmpty());
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static PropertyBag rootOf(Packet message) {
        // The request's fields are the first entry of the packet's body.
        return message.body.valueAt(0);
    }
}

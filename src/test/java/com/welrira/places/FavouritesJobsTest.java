/*
 * Exercises the favourite, recent and received point lists through a live app with a ServerTap.
 * Helpers open PointsListFragmentActivity for one list type, read its adapter rows, long-press a
 * row to reach its options dialog, and pick an option by its label. save drives the main-menu
 * search, the map and the add-to-favourites dialog as a user would. Tests then check the rows
 * shown and the operations the server received.
 */
package com.welrira.places;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.welrira.LiveApp;
import com.welrira.Orange.R;
import com.welrira.datamodel.FixedPointLocation;
import com.welrira.home.MainMenuJobsTest;
import com.welrira.model.storage.PropertyBag;
import com.welrira.net.protocol.objects.FavoriteLocation;
import com.welrira.net.protocol.request.FavoriteLocationOperationsRequest;
import com.welrira.services.context.ContextService;
import com.welrira.ui.activity.map.MapViewActivity;
import com.welrira.ui.activity.menus.MainMenuActivity;
import com.welrira.ui.activity.search.PointsListFragmentActivity;
import com.welrira.ui.activity.search.fragments.PointsListFragment;
import com.welrira.ui.utils.PointListItem;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import standin.server.ServerTap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The lists of the user's favourite, recent and received points. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesJobsTest {
    private LiveApp app;

    @After
    public void tearDown() throws Exception {
        // Guarded because a test may fail before it assigns the app.
        if (app != null) app.close();
    }

    /** The point list screen of the type, once it has listed its points. */
    static PointsListFragment open(LiveApp app, PointsListFragment.ListType type) throws Exception {
        // setup runs create, start and resume, so the fragment is attached and loading when it is
        // looked up.
        PointsListFragmentActivity screen = Robolectric.buildActivity(PointsListFragmentActivity.class,
                PointsListFragmentActivity.createIntent(app.harness.app, type, -1)).setup().get();
        PointsListFragment list = (PointsListFragment) screen.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // The wait's result is ignored, so a caller may get a list whose adapter is still null;
        // rows then returns an empty list.
        app.until(() -> list.getListAdapter() != null, 10000);
        return list;
    }

    public static List<PointListItem> rows(PointsListFragment list) {
        List<PointListItem> rows = new ArrayList<>();
        // The adapter is re-checked on every pass, so a null adapter gives an empty list rather
        // than an exception.
        for (int i = 0; list.getListAdapter() != null && i < list.getListAdapter().getCount(); i++)
            rows.add((PointListItem) list.getListAdapter().getItem(i));
        return rows;
    }

    public static List<String> titles(PointsListFragment list) {
        List<String> titles = new ArrayList<>();
        for (PointListItem row : rows(list)) titles.add(row.title);
        return titles;
    }

    /** Long-presses the point's row; the menu of options it opens. */
    static ListView menu(LiveApp app, PointsListFragment list, String point) throws Exception {
        ListView view = list.getListView();
        // Every row whose title equals the point is long-pressed, with a null row view. Duplicate
        // titles therefore open several dialogs, and only the latest is returned.
        for (int i = 0; i < view.getCount(); i++)
            if (point.equals(((PointListItem) view.getItemAtPosition(i)).title))
                view.getOnItemLongClickListener().onItemLongClick(view, null, i, i);
        // 250 ms of pumping lets the dialog appear before it is read.
        app.harness.pump(250);
        // The options list is taken as the first child of the dialog's custom view.
        return (ListView) ((android.view.ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.custom)).getChildAt(0);
    }

    /** Long-presses the point's row and picks the option from its menu. */
    static boolean pick(LiveApp app, PointsListFragment list, String point, int option) throws Exception {
        // The option is a string resource, resolved to its label and matched by text in the menu's
        // list.
        return MainMenuJobsTest.pick(menu(app, list, point), list.getString(option));
    }

    /**
     * Searches the main menu for the phrase, taps the first place found on the map and saves it as a
     * favourite under the name, as the user does; the screens then close.
     */
    public static void save(LiveApp app, String phrase, String name) throws Exception {
        ActivityController<MainMenuActivity> menu = Robolectric.buildActivity(MainMenuActivity.class).setup();
        Intent found = SearchJobsTest.search(app, menu.get(), phrase);
        // The menu is paused before the map is built and stopped after it, the order in which one
        // activity covers another.
        menu.pause();
        ActivityController<MapViewActivity> map = Robolectric.buildActivity(MapViewActivity.class, found).setup();
        menu.stop();
        assertTrue(app.until(() -> map.get().findViewById(android.R.id.list) != null, 10000));
        ListView results = (ListView) map.get().findViewById(android.R.id.list);
        // Always taps the first result, so the phrase must put the wanted place first.
        results.performItemClick(results.getChildAt(0), 0, 0);
        // The button gets its listener only once the point's info is bound, so the click waits for
        // it.
        assertTrue(app.until(() -> map.get().findViewById(R.id.pointInfoAddToFavoritesBtn).hasOnClickListeners(), 10000));
        map.get().findViewById(R.id.pointInfoAddToFavoritesBtn).performClick();
        app.harness.pump(250);
        AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.edit_text)).setText(name);
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the save before both screens are torn down.
        shadowOf(Looper.getMainLooper()).idle();
        map.pause().stop().destroy();
        menu.destroy();
    }

    /**
     * Two places saved from the map; one renamed, the other deleted in the favourites list.
     * The server gets the rename and the delete as the app names them: the point again with the new
     * name, and with no name, which keeps it among the recent points.
     */
    @Test
    public void renamedAndDeletedFavouritesGoToTheServerAsTheirOperations() throws Exception {
        app = new LiveApp();
        ContextService service = app.start();
        app.register();
        save(app, "krak", "Office Kraków");
        save(app, "gda", "Harbour gym");
        PointsListFragment list = open(app, PointsListFragment.ListType.FAVORITE);
        // The list must hold exactly the two names given to save.
        assertEquals(List.of("Harbour gym", "Office Kraków"), titles(list));

        assertTrue(pick(app, list, "Office Kraków", R.string.user_point_es_edit_name));
        app.harness.pump(250);
        AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.edit_text)).setText(" Work\n");
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(pick(app, list, "Harbour gym", R.string.user_points_s_delete));
        assertTrue(app.until(() -> titles(list).equals(List.of("Work")), 5000));
        // Pausing the list screen is what the test uses to trigger the upload. The wait ends when
        // the store holds no pending operations.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(list.getActivity());
        assertTrue(app.until(() -> service.settingsManager.userLocations.store.operations.isEmpty(), 15000));

        List<String> sent = new ArrayList<>();
        List<FavoriteLocationOperationsRequest> requests = app.tap.received(FavoriteLocationOperationsRequest.class);
        // Only the last operations request is decoded, so earlier partial uploads do not count.
        for (PropertyBag op : ServerTap.root(requests.get(requests.size() - 1)).getBags("operations")) {
            FavoriteLocation place = new FavoriteLocation(op.getBag("location"));
            sent.add(op.getString("type") + " " + place.label + " " + place.location.getText());
        }
        // Both operations are ADD: the renamed point with its new label, and the deleted one with
        // a null label, each followed by its location's text.
        assertEquals(List.of("ADD Work Kraków", "ADD null Gdańsk"), sent);
        // The deleted point must still be listed among the recent points, next to the renamed one.
        assertEquals(List.of("Gdańsk", "Work"), titles(open(app, PointsListFragment.ListType.RECENT)));
    }

    @Test
    public void travelTimeToAFavouriteIsAskedFromWhereTheUserIs() throws Exception {
        app = new LiveApp();
        ContextService service = app.start();
        app.register();
        service.settingsManager.userLocations.add(LiveApp.place(50.0614, 19.9366), "Office");
        // The user's fix lies about 0.0114 degrees south and 0.0166 degrees west of the favourite.
        SearchJobsTest.fix(app, 50.05, 19.92);
        PointsListFragment list = open(app, PointsListFragment.ListType.FAVORITE);
        // A row shows no tag until travel time is asked for.
        assertNull(rows(list).get(0).tag);

        assertTrue(pick(app, list, "Office", R.string.check_travel_time));
        assertTrue(app.until(() -> rows(list).get(0).tag != null, 15000));
        // The tag and detail fill in after the travel-time request, from where the user's fix
        // places them.
        assertEquals("2 min", rows(list).get(0).tag);
        assertEquals("1700 m", rows(list).get(0).detail);
    }

    @Test
    public void pointAnotherUserSharedIsListedAsReceivedAndCanBeDeleted() throws Exception {
        app = new LiveApp();
        ContextService service = app.start();
        app.register();
        // Anna, another user, shares a place with the user, who opens her link; the app goes on to
        // the main menu, and the server sends the point with the next sync (15 s after a setting
        // changes).
        Robolectric.buildActivity(MainMenuActivity.class, ShareJobsTest.open(app, ShareJobsTest.annasLink(app))).setup();
        // Received points are the flagged ones; the 30 s wait covers the sync that comes 15 s
        // after a setting changes.
        assertTrue(app.until(() -> service.settingsManager.userLocations.getFlagged().size() == 1, 30000));
        PointsListFragment list = open(app, PointsListFragment.ListType.RECEIVED);
        String name = "Meet here";
        assertEquals(List.of(name), titles(list));

        assertTrue(pick(app, list, name, R.string.user_points_s_delete));
        assertTrue(app.until(() -> titles(list).isEmpty(), 5000));
        // Deleting the received row must also clear it from the flagged points, not just from the
        // list.
        assertTrue(service.settingsManager.userLocations.getFlagged().isEmpty());
    }

    @Test
    public void recentPointIsHandedBackToTheScreenThatAskedButCannotBeDeleted() throws Exception {
        app = new LiveApp();
        ContextService service = app.start();
        app.register();
        service.addRecent(LiveApp.place(50.0614, 19.9366));
        PointsListFragment list = open(app, PointsListFragment.ListType.RECENT);
        assertEquals(1, rows(list).size());
        // The row title is the app's own, so it is read from the row rather than written here.
        String name = rows(list).get(0).title;

        ListView options = menu(app, list, name);
        List<Object> labels = new ArrayList<>();
        for (int i = 0; i < options.getCount(); i++) labels.add(options.getItemAtPosition(i));
        // A recent point offers renaming but neither deleting nor travel time.
        assertTrue(labels.contains(list.getString(R.string.user_point_es_edit_name)));
        assertFalse(labels.contains(list.getString(R.string.user_points_s_delete)));
        assertFalse(labels.contains(list.getString(R.string.check_travel_time)));
        // Dismissed so that later dialog lookups do not find this one.
        ShadowDialog.getLatestDialog().dismiss();

        // With a calling activity set, a tap hands the point back with RESULT_OK and finishes,
        // rather than opening it.
        shadowOf(list.getActivity()).setCallingActivity(new ComponentName(app.harness.app, MainMenuActivity.class));
        shadowOf(list.getListView()).performItemClick(0);
        assertEquals(Activity.RESULT_OK, shadowOf(list.getActivity()).getResultCode());
        // The result intent is parsed back into the chosen point's location.
        FixedPointLocation chosen = FixedPointLocation.fromLocation(PointsListFragmentActivity.parseSelectedPoint(
                shadowOf(list.getActivity()).getResultIntent()).location.location.getLocation());
        // A 1e-4 degree tolerance allows for rounding in the location conversion.
        assertEquals(50.0614, chosen.getLatitude(), 1e-4);
        assertEquals(19.9366, chosen.getLongitude(), 1e-4);
        assertTrue(list.getActivity().isFinishing());
    }
}

/*
 * Drives the app's search flows end to end under Robolectric against a LiveApp and its ServerTap:
 * the main menu's search field, the autocomplete hints in the menu and in the trip planner, voice
 * search behind a cost dialog, and a contact's postal address opened through the link handler.
 * Each test starts and registers a LiveApp, builds the screen, acts on its views, waits with
 * app.until, then checks both what the screen shows and the SearchRequest the tap recorded. The
 * static helpers search, fix, titles, names and fields are shared between tests, and ShareJobsTest
 * reuses MAP_SEARCH while this class uses ShareJobsTest.open. Every test assigns the app field
 * first, so tearDown can close it.
 */
package com.welrira.places;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.SystemClock;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListAdapter;

import com.carrotsearch.naviexpert.cityhints.IHint;
import com.welrira.LiveApp;
import com.welrira.datamodel.FixedPointLocation;
import com.welrira.jobs.SignedInHarness;
import com.welrira.net.protocol.request.SearchRequest;
import com.welrira.services.context.ContextService;
import com.welrira.Orange.R;
import com.welrira.ui.activity.map.MapSearchResults;
import com.welrira.ui.activity.map.MapViewActivity;
import com.welrira.ui.activity.menus.MainMenuActivity;
import com.welrira.ui.activity.menus.fragments.TripPlannerActivity;
import com.welrira.ui.utils.PointListItem;
import com.welrira.view.HintsTextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.ServerTap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Searching for addresses and places, with the city hints. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {
    /**
     * The running app of the current test; each test sets it before anything can fail, so tearDown
     * always has it to close.
     */
    private LiveApp app;

    @After
    public void tearDown() throws Exception {
        // Null only when a test failed before creating its app; closing it keeps one test's app
        // from running into the next.
        if (app != null) app.close();
    }

    /** Types the phrase into the main menu's search field and presses search; the screen it opens. */
    static Intent search(LiveApp app, MainMenuActivity menu, String phrase) throws Exception {
        // The menu attaches the search button's listener only once it is ready; a click before
        // that would do nothing.
        app.until(() -> menu.findViewById(R.id.search).hasOnClickListeners(), 10000);
        ((EditText) menu.findViewById(R.id.editor)).setText(phrase);
        menu.findViewById(R.id.search).performClick();
        // Takes the started activities in order and skips any whose action is not the map search;
        // nextStarted returns null after waiting up to 15 s with nothing new, which makes the
        // method return null.
        for (Intent next; (next = app.harness.nextStarted(menu, 15000)) != null; ) {
            if (MAP_SEARCH.equals(next.getAction())) return next;
        }
        return null;
    }

    /**
     * Action of the map screen that shows search results; ShareJobsTest compares against it as
     * well.
     */
    static final String MAP_SEARCH = "com.welrira.ui.activity.map.ACTION_SEARCH";

    /**
     * Keeps the results' order, so a test can compare the whole list at once.
     */
    static List<String> titles(MapSearchResults results) {
        List<String> titles = new ArrayList<>();
        for (PointListItem item : results.results) titles.add(item.title);
        return titles;
    }

    /** A GPS fix at the point, as the platform delivers it; returns once the app has it. */
    static void fix(LiveApp app, double latitude, double longitude) throws Exception {
        // Accuracy 5 m, and both the wall-clock time and the elapsed-realtime stamp are set to
        // now, so the fix carries the same timestamps a platform fix does.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(5f);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager manager = (LocationManager) app.harness.app.getSystemService(Context.LOCATION_SERVICE);
        // The GPS provider is marked enabled before the fix is delivered through it.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).simulateLocation(fix);
        // Returns only once the app's location service holds a fix, so a search started next
        // already has its reference point; gives up after 5 s.
        app.until(() -> app.service().locationService.getLastInfo() != null, 5000);
    }

    @Test
    public void searchFindsThePlaceAndShowsItOnTheMap() throws Exception {
        app = new LiveApp();
        app.start();
        app.register();
        // setup() creates, starts and resumes the menu, so its views and listeners are live.
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        // The user is in Poznań: the places found are ordered from there.
        fix(app, 52.4064, 16.9252);
        Intent results = search(app, menu, "krak");
        assertNotNull(results);
        // No speech recogniser and no store to get one from: no voice button.
        assertEquals(View.GONE, menu.findViewById(R.id.voice).getVisibility());
        MapSearchResults found = results.getParcelableExtra("extra.search_results");
        assertEquals(Collections.singletonList("Kraków"), titles(found));
        // The first recorded SearchRequest carries the typed phrase unchanged.
        assertEquals("krak", ServerTap.root(app.tap.received(SearchRequest.class).get(0)).getString("phrase"));
        // ref.loc is a packed location key; fromKey turns it back into coordinates, which must
        // equal the fix to within 1e-4 degrees.
        FixedPointLocation from = FixedPointLocation.fromKey(ServerTap.root(app.tap.received(SearchRequest.class).get(0)).getLong("ref.loc"));
        assertEquals(52.4064, from.getLatitude(), 1e-4);
        assertEquals(16.9252, from.getLongitude(), 1e-4);
    }

    /**
     * The places the field offers; a user's point without the coordinates shown after its name.
     * The row shown while the server's search is on its way has no name and is no place.
     */
    static List<String> names(ListAdapter adapter) {
        // Rows whose name is null are left out, so only real places are counted.
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            String name = ((IHint) adapter.getItem(i)).getName();
            // When a name ends in ")", everything from its first " (" on is dropped, e.g. "Kraków
            // office (50.06, 19.94)" becomes "Kraków office".
            if (name != null) names.add(name.replaceAll(" \\(.*\\)$", ""));
        }
        return names;
    }

    @Test
    public void typingOffersTheServersCitiesAndTheUsersPoints() throws Exception {
        app = new LiveApp();
        ContextService service = app.start();
        app.register();
        // A saved point whose label also starts with "kra", so it is offered alongside the
        // server's names.
        service.settingsManager.userLocations.add(LiveApp.place(50.0614, 19.9366), "Kraków office");
        // The hints come from the server's dictionary synced into remote storage; typing before it
        // has loaded would offer only the user's point.
        assertTrue(app.until(() -> service.settingsManager.remoteData.storage.getDictionary().hints.length > 0, 15000));
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        AutoCompleteTextView editor = menu.findViewById(R.id.editor);
        app.until(() -> menu.findViewById(R.id.search).hasOnClickListeners(), 10000);

        editor.requestFocus();
        // Inserts at the cursor as a keyboard does, so the field's filtering runs on the new text.
        editor.getText().insert(editor.getSelectionStart(), "kra");
        // The server's dictionary holds its places' names.
        List<String> expected = Arrays.asList("Kraków office", "kraków");
        // Filtering is asynchronous, so the list is polled for up to 5 s and then asserted, which
        // shows both lists if they differ; the user's point comes before the server's name.
        app.until(() -> names(editor.getAdapter()).equals(expected), 5000);
        assertEquals(expected, names(editor.getAdapter()));
    }

    @Test
    public void spokenPhraseIsSearchedOnceTheCostIsAccepted() throws Exception {
        app = new LiveApp();
        app.start();
        app.register();
        // A resolvable activity for the speech intent; with it the menu shows its voice button,
        // which the first test shows hidden when none is registered.
        ResolveInfo recogniser = new ResolveInfo();
        recogniser.activityInfo = new ActivityInfo();
        recogniser.activityInfo.packageName = "com.example.speech";
        recogniser.activityInfo.name = "com.example.speech.Recognizer";
        shadowOf(app.harness.app.getPackageManager()).addResolveInfoForIntent(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), recogniser);
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        View voice = menu.findViewById(R.id.voice);
        // The voice button's listener is attached only once the menu is ready.
        app.until(() -> voice.hasOnClickListeners(), 10000);
        assertEquals(View.VISIBLE, voice.getVisibility());

        voice.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the app run long enough for the recogniser's start to be recorded.
        app.harness.pump(250);
        ShadowActivity.IntentForResult speech;
        // The condition both fetches and tests, so the loop has an empty body; it stops at the
        // speech intent or at null once nothing else was started.
        while ((speech = shadowOf(menu).getNextStartedActivityForResult()) != null
                && !RecognizerIntent.ACTION_RECOGNIZE_SPEECH.equals(speech.intent.getAction())) { }
        assertNotNull(speech);
        // Hands the menu the recogniser's result with two candidate phrases, as a real recogniser
        // returns them.
        shadowOf(menu).receiveResult(speech.intent, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("Kraków", "krakowiak"))));
        // the phrases to choose from (the server's offers may show over the menu too)
        AlertDialog[] phrases = new AlertDialog[1];
        // The chosen dialog is the first showing AlertDialog with a list view; the one-slot array
        // holds it because the lambda cannot assign a local.
        assertTrue(app.until(() -> (phrases[0] = (AlertDialog) ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing()
                && d instanceof AlertDialog && ((AlertDialog) d).getListView() != null).findFirst().orElse(null)) != null, 10000));
        // Picks the first candidate, "Kraków".
        shadowOf(phrases[0].getListView()).performItemClick(0);

        Intent results = null;
        // Same scan as search(): stops at the first map-search intent or when nextStarted returns
        // null.
        for (Intent next; results == null && (next = app.harness.nextStarted(menu, 15000)) != null; )
            if (MAP_SEARCH.equals(next.getAction())) results = next;
        assertNotNull(results);
        // The picked "Kraków" reaches the server lowercased, as the assertion requires.
        assertEquals("kraków", ServerTap.root(app.tap.received(SearchRequest.class).get(0)).getString("phrase"));
        assertEquals(Collections.singletonList("Kraków"), titles(results.getParcelableExtra("extra.search_results")));
    }

    /**
     * Depth-first walk that appends every shown HintsTextView to the caller's list in layout order
     * and returns that same list; hidden fields are skipped.
     */
    static List<HintsTextView> fields(View view, List<HintsTextView> found) {
        if (view instanceof HintsTextView && view.isShown()) found.add((HintsTextView) view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) fields(((ViewGroup) view).getChildAt(i), found);
        return found;
    }

    @Test
    public void typingAStopOffersTheServersPlacesAfterAPause() throws Exception {
        app = new LiveApp();
        app.start();
        app.register();
        // The plan-route action opens the planner with its stop fields.
        TripPlannerActivity planner = Robolectric.buildActivity(TripPlannerActivity.class,
                new Intent(app.harness.app, TripPlannerActivity.class).setAction("action.plan.route")).setup().get();
        // Waits until at least one shown field exists; an empty list would make the stops.get
        // below throw.
        app.until(() -> !fields(planner.getWindow().getDecorView(), new ArrayList<>()).isEmpty(), 10000);
        List<HintsTextView> stops = fields(planner.getWindow().getDecorView(), new ArrayList<>());
        // The last field in layout order is taken as the destination.
        HintsTextView destination = stops.get(stops.size() - 1);
        destination.requestFocus();
        destination.getText().insert(destination.getSelectionStart(), "krak");
        // After 500 ms no request has gone out: the server search waits for a longer pause in
        // typing.
        app.harness.pump(500);
        assertTrue(app.tap.received(SearchRequest.class).isEmpty());

        // Exactly one request once the place shows, so the pause gathered the whole phrase instead
        // of sending one per letter.
        assertTrue(app.until(() -> names(destination.getAdapter()).contains("Kraków"), 10000));
        assertEquals(1, app.tap.received(SearchRequest.class).size());
        assertEquals("krak", ServerTap.root(app.tap.received(SearchRequest.class).get(0)).getString("phrase"));

        // A place the server does not know: the user is told so.
        destination.setText("qqqq");
        // The expected toast is the empty-results string, a space, then the phrase in single
        // quotes.
        String none = planner.getString(R.string.empty_search_results) + " 'qqqq'";
        assertTrue(app.until(() -> none.equals(ShadowToast.getTextOfLatestToast()), 10000));
    }

    /** The contacts app's row of a postal address: the street in data4, the city in data7. */
    static final class PostalAddress extends BaseCursor {
        @Override
        public boolean moveToFirst() {
            return true;
        }

        @Override
        public int getColumnIndex(String column) {
            return "data4".equals(column) ? 0 : 1;
        }

        @Override
        public String getString(int column) {
            return column == 0 ? "Karlova 12" : "Prague";
        }

        @Override
        public void close() {
        }
    }

    @Test
    public void aContactsPostalAddressFindsItsCity() throws Exception {
        app = new LiveApp();
        app.start();
        app.register();
        // The contacts app opens a contact's postal address in the app, which searches for it on the map.
        Uri address = Uri.parse("content://com.android.contacts/data/7");
        // The content resolver returns this row for the address's URI.
        shadowOf(app.harness.app.getContentResolver()).setCursor(address, new PostalAddress());
        // open() goes through IntentsHandlerActivity and returns the main menu's intent; the map's
        // intent travels in its extra.
        Intent next = ShareJobsTest.open(app, address.toString());
        MapViewActivity map = Robolectric.buildActivity(MapViewActivity.class, (Intent) next.getParcelableExtra("extra.action.intent")).setup().get();
        // The map's texts begin with the found city and its country.
        assertTrue(app.until(() -> SignedInHarness.texts(map.getWindow().getDecorView()).startsWith("Prague\nCzech Republic\n"), 10000));
        // Street and city, joined by a space, form the search phrase.
        assertEquals("Karlova 12 Prague", ServerTap.root(app.tap.received(SearchRequest.class).get(0)).getString("phrase"));
    }
}

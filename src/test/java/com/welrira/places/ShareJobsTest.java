/*
 * Checks sharing a saved favourite through the server and opening shared links. Sharing goes
 * through FavouritesJobsTest.open and pick, which make the app send a ShareTextRequest that the
 * tap answers with text carrying a link, or with an error where a test installs its own handler
 * with tap.on. Opening builds IntentsHandlerActivity from a VIEW intent; open() asserts it hands
 * off to the main menu, whose extra holds the next screen's intent. annasLink obtains a token
 * issued for a different device straight through the tap, and tearDown closes each test's app.
 */
package com.welrira.places;

import android.content.Intent;
import android.net.Uri;

import com.pellevio.exceptions.ServerExceptionIdentifiers;
import com.welrira.LiveApp;
import com.welrira.Orange.R;
import com.welrira.datamodel.FixedPointLocation;
import com.welrira.net.protocol.errors.ContentResponse;
import com.welrira.net.protocol.objects.FavoriteLocation;
import com.welrira.net.protocol.request.ShareTextRequest;
import com.welrira.net.protocol.request.LandmarkRequest;
import com.welrira.services.context.ContextService;
import com.welrira.ui.activity.core.IntentsHandlerActivity;
import com.welrira.ui.activity.map.MapSearchResults;
import com.welrira.ui.activity.menus.MainMenuActivity;
import com.welrira.ui.activity.search.fragments.PointsListFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.server.ServerTap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sharing a point, and opening a point someone shared. */
@RunWith(RobolectricTestRunner.class)
public class ShareJobsTest {
    /**
     * The running app of the current test, for tearDown to close.
     */
    private LiveApp app;

    @After
    public void tearDown() throws Exception {
        if (app != null) app.close();
    }

    @Test
    public void sharedFavouriteGoesOutWithTheServersText() throws Exception {
        app = new LiveApp();
        ContextService service = app.start();
        app.register();
        service.settingsManager.userLocations.add(LiveApp.place(50.0614, 19.9366), "Office");
        PointsListFragment list = FavouritesJobsTest.open(app, PointsListFragment.ListType.FAVORITE);

        // pick finds the "Office" row and chooses share from its menu; true means it was found.
        assertTrue(FavouritesJobsTest.pick(app, list, "Office", R.string.share));
        // Sharing shows the system chooser, which wraps the send intent in its extra.
        Intent chooser = app.harness.nextStarted(list.getActivity(), 15000);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The server's line links to the place, in the form the app opens.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).matches("Office https://links\\.vendor\\.example/\\w+"));
        assertEquals("Office", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The location the app sent is read back from the recorded request's bag; its label must
        // be the favourite's.
        FavoriteLocation shared = FavoriteLocation.fromStorage(
                ServerTap.root(app.tap.received(ShareTextRequest.class).get(0)).getBag("location"));
        assertEquals("Office", shared.label);
    }

    @Test
    public void shareTheServerRefusesIsReportedAndNothingGoesOut() throws Exception {
        app = new LiveApp();
        ContextService service = app.start();
        app.register();
        service.settingsManager.userLocations.add(LiveApp.place(50.0614, 19.9366), "Office");
        // Every ShareTextRequest from now on gets an access-denied error.
        app.tap.on(ShareTextRequest.class, request -> ServerTap.error(ServerExceptionIdentifiers.E_ACCESS_DENIED));
        PointsListFragment list = FavouritesJobsTest.open(app, PointsListFragment.ListType.FAVORITE);

        assertTrue(FavouritesJobsTest.pick(app, list, "Office", R.string.share));
        // The error shows as the toast "Error 5"; asserting again after the wait gives a readable
        // failure message.
        assertTrue(app.until(() -> "Error 5".equals(ShadowToast.getTextOfLatestToast()), 15000));
        assertEquals("Error 5", ShadowToast.getTextOfLatestToast());
        // After a refusal no chooser or other screen is started.
        assertEquals(null, shadowOf(list.getActivity()).getNextStartedActivity());
    }

    /** Opens the link as another app does; the screen the app goes on to through the main menu. */
    static Intent open(LiveApp app, String link) throws Exception {
        // Created as another app opening the link would create it, with a VIEW intent on the
        // link's URI.
        IntentsHandlerActivity handler = Robolectric.buildActivity(IntentsHandlerActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
        Intent next = app.harness.nextStarted(handler, 15000);
        // Whatever the link, the handler hands off to the main menu, which then forwards to the
        // real target.
        assertEquals(MainMenuActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    /** The link Anna, another user, sends the user to a place in Kraków she shares. */
    static String annasLink(LiveApp app) {
        // Sent through the tap under a device id other than the app's, so the token belongs to
        // another account.
        ContentResponse shared = (ContentResponse) app.tap.send("d00000000000000a1", new ShareTextRequest(
                new FavoriteLocation("Meet here", LiveApp.place(50.0614, 19.9366).location)));
        return shared.getContent().substring(shared.getContent().indexOf("https://"));
    }

    @Test
    public void sharedLinkShowsItsPointOnTheMap() throws Exception {
        app = new LiveApp();
        ContextService service = app.start();
        app.register();
        String link = annasLink(app);

        Intent next = open(app, link);
        // ACTION_PROCEED tells the main menu to pass straight on to the wrapped intent.
        assertEquals(MainMenuActivity.ACTION_PROCEED, next.getAction());
        Intent map = next.getParcelableExtra("extra.action.intent");
        assertEquals(SearchJobsTest.MAP_SEARCH, map.getAction());
        MapSearchResults results = map.getParcelableExtra("extra.search_results");
        // The first result's coordinates must be the shared point's, to within 1e-4 degrees.
        FixedPointLocation point = FixedPointLocation.fromLocation(results.results.get(0).location.location.getLocation());
        assertEquals(50.0614, point.getLatitude(), 1e-4);
        assertEquals(19.9366, point.getLongitude(), 1e-4);
        // The token the app looked up is the link's last path segment, sent in a LandmarkRequest.
        assertEquals(link.substring(link.lastIndexOf('/') + 1), ServerTap.root(app.tap.received(LandmarkRequest.class).get(0)).getString("token"));
        // The user's location store holds exactly one entry once the link has been opened.
        assertEquals(1, service.settingsManager.userLocations.store.getLocations().size());
    }

    /** A link with no token (as one with a token the server did not issue) leads to no place. */
    @Test
    public void linkTheServerDidNotIssueIsReportedAndTheAppCloses() throws Exception {
        app = new LiveApp();
        app.start();
        app.register();
        IntentsHandlerActivity handler = Robolectric.buildActivity(IntentsHandlerActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://links.vendor.example/"))).setup().get();
        // The handler reports a link without a token with a toast and then finishes itself.
        assertTrue(app.until(() -> "This link leads to no shared place".equals(ShadowToast.getTextOfLatestToast()), 15000));
        assertTrue(handler.isFinishing());
    }
}

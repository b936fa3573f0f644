package com.welrira.places;

import android.content.Intent;
import android.net.Uri;

import com.pellevio.exceptions.ServerExceptionIdentifiers;
import com.welrira.LiveApp;
import com.welrira.Orange.R;
import com.welrira.datamodel.FixedPoint2;
import com.welrira.datamodel.Position;
import com.welrira.model.storage.PropertyBag;
import com.welrira.net.protocol.objects.FavoriteLocation;
import com.welrira.net.protocol.request.FavoriteLocationRequest;
import com.welrira.net.protocol.request.TokenRequest;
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

/** Job 13: sharing a point, and opening a point someone shared. */
@RunWith(RobolectricTestRunner.class)
public class ShareJobsTest {
    private LiveApp app;
    private IntentsHandlerActivity handler;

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
        PropertyBag text = new PropertyBag();
        text.putString("content", "Meet me here: https://links.vendor.example/k3x9");
        text.putString("topic", "Office");
        app.tap.on(FavoriteLocationRequest.class, request -> ServerTap.reply(0x20049, text));
        PointsListFragment list = FavouritesJobsTest.open(app, PointsListFragment.ListType.FAVORITE);

        assertTrue(FavouritesJobsTest.pick(app, list, "Office", R.string.share));
        Intent chooser = app.harness.nextStarted(list.getActivity(), 15000);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Meet me here: https://links.vendor.example/k3x9", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Office", send.getStringExtra(Intent.EXTRA_SUBJECT));
        FavoriteLocation shared = FavoriteLocation.fromStorage(
                ServerTap.root(app.tap.received(FavoriteLocationRequest.class).get(0)).getBag("location"));
        assertEquals("Office", shared.label);
    }

    @Test
    public void shareTheServerRefusesIsReportedAndNothingGoesOut() throws Exception {
        app = new LiveApp();
        ContextService service = app.start();
        app.register();
        service.settingsManager.userLocations.add(LiveApp.place(50.0614, 19.9366), "Office");
        app.tap.on(FavoriteLocationRequest.class, request -> ServerTap.error(ServerExceptionIdentifiers.E_ACCESS_DENIED));
        PointsListFragment list = FavouritesJobsTest.open(app, PointsListFragment.ListType.FAVORITE);

        assertTrue(FavouritesJobsTest.pick(app, list, "Office", R.string.share));
        assertTrue(app.until(() -> ShadowToast.getTextOfLatestToast() != null, 15000));
        assertEquals("Error 5", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(list.getActivity()).getNextStartedActivity());
    }

    /** Opens the link as another app does; the screen the app goes on to through the main menu. */
    Intent open(String link) throws Exception {
        handler = Robolectric.buildActivity(IntentsHandlerActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
        Intent next = app.harness.nextStarted(handler, 15000);
        assertEquals(MainMenuActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void sharedLinkShowsItsPointOnTheMap() throws Exception {
        app = new LiveApp();
        ContextService service = app.start();
        app.register();
        PropertyBag landmark = new PropertyBag();
        landmark.putInt("token.type", 1);
        landmark.putBag("landmark.wrapper", new Position(new FixedPoint2(50.0614, 19.9366)));
        app.tap.on(TokenRequest.class, request -> ServerTap.reply(0x20050, landmark));

        Intent next = open("https://links.vendor.example/k3x9");
        assertEquals(MainMenuActivity.ACTION_PROCEED, next.getAction());
        Intent map = next.getParcelableExtra("extra.action.intent");
        assertEquals(SearchJobsTest.MAP_SEARCH, map.getAction());
        MapSearchResults results = map.getParcelableExtra("extra.search_results");
        FixedPoint2 point = FixedPoint2.fromLocation(results.results.get(0).location.location.getLocation());
        assertEquals(50.0614, point.getLatitude(), 1e-4);
        assertEquals(19.9366, point.getLongitude(), 1e-4);
        assertEquals("k3x9", ServerTap.root(app.tap.received(TokenRequest.class).get(0)).getString("token"));
        assertEquals(1, service.settingsManager.userLocations.store.getLocations().size());
    }

    @Test
    public void linkTheServerDoesNotKnowOpensTheMainMenu() throws Exception {
        app = new LiveApp();
        app.start();
        app.register();
        PropertyBag unknown = new PropertyBag();
        unknown.putInt("token.type", 0);
        app.tap.on(TokenRequest.class, request -> ServerTap.reply(0x20050, unknown));

        Intent next = open("https://links.vendor.example/gone");
        assertEquals(null, next.getParcelableExtra("extra.action.intent"));
        assertTrue(handler.isFinishing());
    }
}

/*
 * Drives the trip planner screen under Robolectric against a RouteHarness. `open` builds the
 * planner from an intent carrying a route request, the way a place's plan-a-route action would,
 * and waits until the planner model exists. After that, each test edits waypoints or route
 * settings and waits on the estimate text or on the server requests that follow. Waits poll
 * through the harness for up to ten seconds rather than sleeping. Each test registers its own
 * harness and closes it, and `endProcess` runs after every test.
 */
package com.welrira.ui.activity.menus.fragments;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.pellevio.exceptions.ServerExceptionIdentifiers;
import com.welrira.AppHarness;
import com.welrira.Orange.R;
import com.welrira.exceptions.RemoteServiceException;
import com.welrira.jobs.RouteRequestJob;
import com.welrira.jobs.SignedInHarness;
import com.welrira.model.planner.PlannerModelListener.WaypointChangeType;
import com.welrira.net.protocol.objects.FavoriteLocation;
import com.welrira.net.protocol.objects.PointArray;
import com.welrira.net.protocol.objects.RouteAvoidances;
import com.welrira.net.protocol.objects.RouteRequest;
import com.welrira.net.protocol.objects.Waypoint;
import com.welrira.net.protocol.request.RouteOptionsRequest;
import com.welrira.routing.RouteHarness;
import com.welrira.services.navigation.RouteBuilder;
import com.welrira.services.navigation.RouteDefinition;
import com.welrira.ui.activity.map.MapViewActivity;
import com.welrira.utils.DataChunkParcelable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The trip planner: the planner screen sends the route of its stops to the server
 * (RouteRequestJob, RouteOptionsRequest) and shows the distance and time it gets back; the rules
 * it rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class TripPlannerTest {

    /**
     * Runs after every test, including one whose assertion failed before it reached h.close().
     */
    @After
    public void endProcess() {
        AppHarness.endProcess();
    }

    /** The planner opened on a planned route from Warsaw to Poznań. */
    static TripPlannerActivity open(RouteHarness h) throws Exception {
        // Coordinates are {latitude, longitude} pairs: the overload below reads index 0 as
        // latitude and index 1 as longitude.
        return open(h, new double[]{52.2297, 21.0122}, new double[]{52.4064, 16.9252});
    }

    /** The planner opened, as a place's "plan a route" opens it, on a route between the points. */
    public static TripPlannerActivity open(RouteHarness h, double[] from, double[] to) throws Exception {
        // h.route takes the points in the order from-lat, from-lon, to-lat, to-lon. Its builder is
        // wrapped in a DataChunkParcelable so it can travel in the intent extra under
        // extra.route_request.
        Intent intent = new Intent(h.app.app, TripPlannerActivity.class).setAction("action.plan.route")
                .putExtra("extra.route_request", DataChunkParcelable.fromBuilder(h.route(from[0], from[1], to[0], to[1])));
        final TripPlannerActivity planner = h.open(TripPlannerActivity.class, intent);
        // plannerModel is filled in after the activity opens, so every test touches it only after
        // this wait, which gives up after 10000 ms.
        h.await(() -> planner.plannerModel != null, 10000);
        return planner;
    }

    @Test
    public void choosingTheLastStopShowsTheRouteEstimate() throws Exception {
        RouteHarness h = new RouteHarness().register();
        TripPlannerActivity planner = open(h);
        // The user picks Kraków as the destination instead of Poznań.
        planner.plannerModel.setWaypointLocation(1, new FavoriteLocation("Kraków", RouteHarness.point(50.0614, 19.9366)));
        final TextView details = planner.findViewById(R.id.planner_details_data);
        // 253 km in a straight line, at the stand-in server's 50 km/h.
        h.await(() -> details.getText().toString().startsWith("253 km"), 10000);
        assertEquals(View.VISIBLE, planner.findViewById(R.id.planner_details).getVisibility());
        // Worked through: 253.17 km at 50 km/h is 5.063 h, or 18228 s. The 60 s tolerance covers
        // about 0.8 km of rounding in the distance.
        assertEquals(18228, planner.plannerModel.routeResult.travelTime, 60);
        h.close();
    }

    @Test
    public void avoidingTollRoadsAsksForTheRouteAgainWithoutThem() throws Exception {
        RouteHarness h = new RouteHarness().register();
        TripPlannerActivity planner = open(h);
        final TextView details = planner.findViewById(R.id.planner_details_data);
        h.await(() -> details.getText().toString().startsWith("278 km"), 10000);
        // Counts the option requests already sent for the first estimate, so the wait below can
        // tell a new request from the initial one.
        final int asked = h.server.received(RouteOptionsRequest.class).size();
        // The route settings strip: the user swipes to its next page, which avoids toll roads.
        ViewPager settings = planner.findViewById(R.id.pager);
        // Page 1 of the settings pager is checked by its text before it is selected, so the test
        // fails plainly if the pages change order.
        assertTrue(SignedInHarness.texts(settings.getChildAt(1)).contains("Avoid toll roads"));
        settings.setCurrentItem(1);
        h.await(() -> h.server.received(RouteOptionsRequest.class).size() > asked, 10000);
        List<RouteOptionsRequest> sent = h.server.received(RouteOptionsRequest.class);
        // The newest request is the one the swipe caused. The first value of its body holds the
        // route under the route.dcl bag, which is rebuilt here as a RouteRequest so its settings
        // can be read.
        RouteRequest estimate = new RouteRequest(sent.get(sent.size() - 1).body.valueAt(0).getBag("route.dcl"));
        assertTrue(((RouteAvoidances) estimate.routeSettings).toll);
        // The route then navigated avoids them too.
        planner.onComputeRouteClicked(planner.findViewById(R.id.planner_navigate_to_waypoints));
        RouteDefinition followed = h.choose((MapViewActivity) h.opened(planner), 0);
        assertTrue(((RouteAvoidances) followed.meta.routeSettings).toll);
        h.close();
    }

    @Test
    public void aStopNotYetFoundSendsNoRequest() throws Exception {
        RouteHarness h = new RouteHarness().register();
        TripPlannerActivity planner = open(h);
        // A name typed but no place chosen for it: the estimate goes and nothing is asked.
        planner.plannerModel.setWaypointName(1, "Nowhere", true, WaypointChangeType.DEFAULT);
        // Nothing is awaited here because no request should appear; pumping the main loop for 1000
        // ms gives a wrongly sent request time to arrive before the checks.
        h.app.pump(1000);
        assertEquals(View.GONE, planner.findViewById(R.id.planner_details).getVisibility());
        assertNull(planner.plannerModel.routeResult);
        final List<String> invalid = new ArrayList<String>();
        // createRoute reports each stop that has a name but no location to the callback as a query
        // and an index, and returns null instead of a route. The list collects those reports.
        assertNull(planner.plannerModel.createRoute((query, index) -> invalid.add(query + "@" + index)));
        assertEquals("[Nowhere@1]", invalid.toString());
        h.close();
    }

    @Test
    public void aRouteOfOnePointIsRefused() throws Exception {
        RouteHarness h = new RouteHarness().register();
        // A route with a single waypoint, built and run as a job directly, without the planner
        // screen.
        RouteBuilder onePoint = new RouteBuilder(new PointArray(new Waypoint[]{RouteHarness.point(50.0614, 19.9366)}), 0);
        try {
            h.run(new RouteRequestJob(onePoint.build()));
            // Reached only if the job returned normally, that is, if the one-point route was
            // accepted.
            fail();
        } catch (RemoteServiceException e) {
            // The error number in the exception's detail identifies the refusal; a
            // RemoteServiceException with any other code fails here.
            assertEquals(ServerExceptionIdentifiers.E_TOO_FEW_POINTS_FOR_TRIP, e.detail.getErrno());
        }
        h.close();
    }
}

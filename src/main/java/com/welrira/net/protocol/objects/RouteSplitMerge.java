/*
 * Describes a route token with text and two index arrays, one for split and one for merge
 * locations, read from and written to a property bag. fromArray turns a list of bags into an array
 * of these.
 */
package com.welrira.net.protocol.objects;

import com.welrira.model.storage.PropertyBag;
import com.welrira.model.storage.PropertyBag.PropertyBagProvider;

public final class RouteSplitMerge implements PropertyBagProvider {

    public final RouteToken routeToken;
    public final String text;
    public final int[] splitLocationsIdxs;
    public final int[] mergeLocationsIdxs;

    /**
     * Stores the given arrays as they are, without copying, so later changes by the caller show
     * through.
     */
    public RouteSplitMerge(RouteToken routeToken, String text, int[] splitLocationsIdxs, int[] mergeLocationsIdxs) {
        this.routeToken = routeToken;
        this.text = text;
        this.splitLocationsIdxs = splitLocationsIdxs;
        this.mergeLocationsIdxs = mergeLocationsIdxs;
    }

    private RouteSplitMerge(PropertyBag bag) {
        // The token sub-bag is optional: it is looked up twice, and when it is absent the token
        // stays null.
        routeToken = bag.getBag("route.token") != null ? new RouteToken(bag.getBag("route.token")) : null;
        text = bag.getString("text");
        splitLocationsIdxs = bag.getInts("split.locations.idxs");
        mergeLocationsIdxs = bag.getInts("merge.locations.idxs");
    }

    @Override
    public final PropertyBag toBag() {
        PropertyBag bag = new PropertyBag();
        bag.putBag("route.token", routeToken);
        bag.putObject("text", text);
        bag.putObject("split.locations.idxs", splitLocationsIdxs);
        bag.putObject("merge.locations.idxs", mergeLocationsIdxs);
        return bag;
    }

    /**
     * A null input gives null, not an empty array; zero bags give a zero-length array.
     */
    public static RouteSplitMerge[] fromArray(PropertyBag[] bags) {
        RouteSplitMerge[] busLines = null;

        if (bags != null) {
            busLines = new RouteSplitMerge[bags.length];
            for (int i = 0; i < bags.length; i++) {
                busLines[i] = new RouteSplitMerge(bags[i]);
            }
        }

        return busLines;
    }
}

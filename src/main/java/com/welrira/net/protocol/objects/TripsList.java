/*
 * Holds a list of trip summaries plus a hint text, read from a property bag and written back with
 * the same keys.
 */
package com.welrira.net.protocol.objects;

import com.welrira.model.storage.PropertyBag;
import com.welrira.model.storage.PropertyBag.PropertyBagProvider;

public final class TripsList implements PropertyBagProvider {

    public final TripSummary[] trips;
    public final String noDataHint;

    public TripsList(PropertyBag bag) {
        this.trips = parseTrips(bag.getBags("trips"));
        this.noDataHint = bag.getString("no.data.hint");
    }

    @Override
    public final PropertyBag toBag() {
        PropertyBag bag = new PropertyBag();
        bag.putBags("trips", this.trips);
        bag.putObject("no.data.hint", this.noDataHint);
        return bag;
    }

    /**
     * One TripSummary per nested bag in the same order; zero bags give an empty array rather than
     * null.
     */
    private static TripSummary[] parseTrips(PropertyBag[] bags) {
        TripSummary[] trips = new TripSummary[bags.length];

        for (int i = 0; i < bags.length; i++) {
            trips[i] = new TripSummary(bags[i]);
        }

        return trips;
    }
}

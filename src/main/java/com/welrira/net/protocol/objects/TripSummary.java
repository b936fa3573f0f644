/*
 * Holds one trip's date text, its graph values and its total distance, read from and written to a
 * property bag, with value equality over all three fields.
 */
package com.welrira.net.protocol.objects;

import com.welrira.model.storage.PropertyBag;
import com.welrira.model.storage.PropertyBag.PropertyBagProvider;
import java.util.Arrays;

public final class TripSummary implements PropertyBagProvider {

    public final String date;
    public final GraphValue[] graphs;
    public final long totalDistance;

    public TripSummary(PropertyBag bag) {
        this.date = bag.getString("date");
        this.graphs = parseGraphs(bag.getBags("graphs"));
        this.totalDistance = bag.getLong("total.distance");
    }

    @Override
    public final PropertyBag toBag() {
        PropertyBag bag = new PropertyBag();
        bag.putObject("date", this.date);
        bag.putBags("graphs", this.graphs);
        bag.putLong("total.distance", this.totalDistance);
        return bag;
    }

    /**
     * One GraphValue per nested bag, keeping order, so equality and hashing follow element order.
     */
    private static GraphValue[] parseGraphs(PropertyBag[] bags) {
        GraphValue[] values = new GraphValue[bags.length];

        for (int i = 0; i < bags.length; i++) {
            values[i] = new GraphValue(bags[i]);
        }

        return values;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TripSummary that = (TripSummary)o;

        if (totalDistance != that.totalDistance) return false;
        if (date != null ? !date.equals(that.date) : that.date != null) return false;
        // Arrays.equals compares element by element with each GraphValue's equals, so two
        // summaries match only if their graphs agree in order and count.
        if (!Arrays.equals(graphs, that.graphs)) return false;

        return true;
    }

    @Override
    public final int hashCode() {
        int result = date != null ? date.hashCode() : 0;
        result = 31 * result + Arrays.hashCode(graphs);
        // Folds the 64-bit distance into 32 bits by XOR of its halves: 5 stays 5, while 2^32
        // becomes 1.
        result = 31 * result + (int)(totalDistance ^ (totalDistance >>> 32));
        return result;
    }
}

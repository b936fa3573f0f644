/*
 * Graph set plus optional total distance and total time, read from a property bag and written back
 * with toBag under the same keys.
 */
package com.welrira.net.protocol.objects;

import com.welrira.model.storage.PropertyBag;
import com.welrira.model.storage.PropertyBag.PropertyBagProvider;

/**
 * Route graphs with optional total distance and time.
 */
public final class StatsSummary implements PropertyBagProvider {
    public final GraphSet graphs;
    public final Long totalDistance;
    public final Long totalTime;

    public StatsSummary(PropertyBag bag) {
        // A "graphs" sub-bag must be present, as it is parsed unconditionally.
        graphs = new GraphSet(bag.getBag("graphs"));
        // The totals are boxed Long values, so they can be null, and putObject writes them back as
        // null.
        totalDistance = bag.getLong("total.distance");
        totalTime = bag.getLong("total.time");
    }

    @Override
    public PropertyBag toBag() {
        final PropertyBag bag = new PropertyBag();
        bag.putObject("graphs", graphs);
        bag.putObject("total.distance", totalDistance);
        bag.putObject("total.time", totalTime);
        return bag;
    }
}

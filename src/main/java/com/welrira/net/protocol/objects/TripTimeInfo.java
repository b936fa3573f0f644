/*
 * A Place with an extra transit time. The parent's own bag is nested under "super" next to a
 * "tr.time" float, so parent and child fields never share keys.
 */
package com.welrira.net.protocol.objects;

import com.welrira.search.results.Place;
import com.welrira.model.storage.PropertyBag;

public final class TripTimeInfo extends Place {
    public final Float transitTime;

    public TripTimeInfo(PropertyBag bag) {
        super(bag.getBag("super"));
        transitTime = bag.getFloat("tr.time");
    }

    @Override
    public PropertyBag toBag() {
        final PropertyBag bag = new PropertyBag();
        bag.putBag("super", super.toBag());
        bag.putObject("tr.time", transitTime);
        return bag;
    }
}

package com.welrira.datamodel.geometry.items;

import com.welrira.datamodel.GeoLocation;
import com.welrira.datamodel.geometry.LocatedItem;
import com.welrira.net.protocol.objects.PublicTransportOrder;
import com.welrira.net.protocol.objects.Waypoint;

import java.util.Collection;
import java.util.Collections;

/**
 * A bare point of the map known by an id, such as a route marker or a warning.
 */
public final class LocationMirror implements LocatedItem {

    public final int id;
    private final GeoLocation point;

    /**
     * Immutable LocatedItem that pairs an integer id with a point and has no name, record or
     * items. getName and getRecord return null and getItems returns an empty list, so callers must
     * handle both.
     */
    public LocationMirror(int id, GeoLocation point) {
        this.id = id;
        this.point = point;
    }

    public final String getName() {
        return null;
    }

    public final Waypoint getRecord() {
        return null;
    }

    /**
     * Returns the shared immutable empty list, so callers must not add to it.
     */
    public final Collection<PublicTransportOrder> getItems() {
        return Collections.emptyList();
    }

    public final GeoLocation getPoint() {
        return point;
    }

}

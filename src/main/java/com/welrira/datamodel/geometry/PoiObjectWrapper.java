/*
 * Adapts a waypoint to the located item interface by reading its text and location on each call.
 */
package com.welrira.datamodel.geometry;

import com.welrira.datamodel.GeoLocation;
import com.welrira.net.protocol.objects.PublicTransportOrder;
import com.welrira.net.protocol.objects.Waypoint;

import java.util.Collection;
import java.util.Collections;

/**
 * A waypoint as a located item, named by the waypoint's text.
 */
final class PoiObjectWrapper implements LocatedItem {

    private final Waypoint waypoint;

    PoiObjectWrapper(Waypoint waypoint) {
        this.waypoint = waypoint;
    }

    public final String getName() {
        return waypoint.getText();
    }

    public final Waypoint getRecord() {
        return waypoint;
    }

    public final Collection<PublicTransportOrder> getItems() {
        // A waypoint carries no transport orders, so the item list is always empty and never null.
        return Collections.emptyList();
    }

    public final GeoLocation getPoint() {
        return waypoint.getLocation();
    }

}

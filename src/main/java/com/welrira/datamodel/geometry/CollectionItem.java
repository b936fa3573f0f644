/*
 * Located item carrying a fixed, read-only collection of transport orders at one point. getName
 * and getRecord always return null.
 */
package com.welrira.datamodel.geometry;

import com.welrira.datamodel.GeoLocation;
import com.welrira.net.protocol.objects.PublicTransportOrder;
import com.welrira.net.protocol.objects.Waypoint;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

final class CollectionItem implements LocatedItem {

    private final Collection<PublicTransportOrder> items;

    private final GeoLocation point;

    CollectionItem(PublicTransportOrder order) {
        this.items = Collections
            .unmodifiableCollection(Collections.singletonList(order));
        // The location comes from the single order.
        this.point = order.location;
    }

    CollectionItem(Collection<PublicTransportOrder> supplied, GeoLocation point) {
        // Copying first keeps later changes to supplied out of this item.
        this.items = Collections.unmodifiableCollection(new ArrayList<PublicTransportOrder>(
            supplied));
        this.point = point;
    }

    public final String getName() {
        return null;
    }

    public final Waypoint getRecord() {
        return null;
    }

    public final Collection<PublicTransportOrder> getItems() {
        return items;
    }

    public final GeoLocation getPoint() {
        return point;
    }

}

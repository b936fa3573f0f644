/*
 * Contract for map items with a location, an optional name and waypoint record, and attached
 * transport orders.
 */
package com.welrira.datamodel.geometry;

import com.welrira.datamodel.GeoLocation;
import com.welrira.net.protocol.objects.PublicTransportOrder;
import com.welrira.net.protocol.objects.Waypoint;

import java.util.Collection;

public interface LocatedItem {

    String getName();

    Waypoint getRecord();

    Collection<PublicTransportOrder> getItems();

    GeoLocation getPoint();

}

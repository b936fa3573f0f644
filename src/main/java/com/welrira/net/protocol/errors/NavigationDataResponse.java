/*
 * Packet of type 0x20016 that carries a "locations" list, a "route.history" and "server.messages".
 * The locations go through FavoriteLocationList.fromStorage with the bag as-is. The other two are
 * wrapped only when their bag exists and are otherwise returned as null.
 */
package com.welrira.net.protocol.errors;

import com.welrira.model.storage.PropertyBag;
import com.welrira.net.protocol.Packet;
import com.welrira.net.protocol.objects.FavoriteLocationList;
import com.welrira.net.protocol.objects.TextMessageList;
import com.welrira.net.protocol.objects.RouteDestinations;

public final class NavigationDataResponse extends Packet {
    public NavigationDataResponse() {
        super(0x20016);
    }

    public final FavoriteLocationList getLocations() {
        return FavoriteLocationList.fromStorage(this.getRootRecord().getBag("locations"));
    }

    public final RouteDestinations getRouteHistory() {
        PropertyBag bag = this.getRootRecord().getBag("route.history");
        return bag != null ? new RouteDestinations(bag) : null;
    }

    public final TextMessageList getServerMessages() {
        PropertyBag bag = this.getRootRecord().getBag("server.messages");
        return bag != null ? new TextMessageList(bag) : null;
    }
}

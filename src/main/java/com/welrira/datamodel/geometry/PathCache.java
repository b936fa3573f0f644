/*
 * Sends a route's items to per-tile PathWriter instances, kept in the inherited cache map and
 * keyed by tile. Each add overload wraps its input as a kind of item the writer stores: drawables
 * for waypoints, icons for limit signs and transport stops, and placed points for single orders.
 */
package com.welrira.datamodel.geometry;

import com.welrira.Orange.R;
import com.welrira.datamodel.GeoLocation;
import com.welrira.datamodel.geometry.items.LocationMirror;
import com.welrira.datamodel.geometry.model.LayerItem;
import com.welrira.datamodel.maps.compact.LimitSign;
import com.welrira.datamodel.maps.compact.TileId;
import com.welrira.net.protocol.objects.PublicTransportOrder;
import com.welrira.net.protocol.objects.Waypoint;
import com.welrira.ui.graphics.icons.IconStoreKind;

import java.util.List;

/**
 * The per-tile writers of one route at one zoom level; each add goes to the writer of the given
 * tile, created on first use.
 */
public final class PathCache extends KeyedCache<PathWriter> {

    public final PathWriter get(TileId tile) {
        // The writer is created and stored on the first request for a tile, so later adds for the
        // same tile collect into one writer.
        PathWriter writer = cache.get(tile);
        if (writer == null) {
            writer = new PathWriter();
            cache.put(tile, writer);
        }
        return writer;
    }

    /**
     * A point of the route, shown as a waypoint marker.
     */
    public final void add(TileId tile, Waypoint point) {
        get(tile).addDrawable(new SizedItem(ItemFactory.wrap(point), R.drawable.waypoint));
    }

    /**
     * A route marker with its limit sign; the marker's index is the id its visibility is filtered
     * by. Markers of unknown signs are left out.
     */
    public final void add(TileId tile, LimitSign sign, GeoLocation point, int index) {
        // A null sign has no icon, so nothing is added and no writer is created for the tile.
        if (sign != null) {
            get(tile).addIcon(new IconItem(new LocationMirror(index, point),
                IconStoreKind.SPEED_LIMIT_SCALED, sign.iconId));
        }
    }

    /**
     * Public transport orders shown with the icon of the vehicle type at the given point.
     */
    public final void add(TileId tile, List<PublicTransportOrder> orders, GeoLocation point,
        short vehicleType) {
        get(tile).addIcon(new IconItem(new CollectionItem(orders, point),
            IconStoreKind.PUBLIC_TRANSPORT, vehicleType));
    }

    /**
     * A public transport order placed as a point of the route in the tile.
     */
    public final void add(TileId tile, PublicTransportOrder order) {
        // The point is stored as an offset in degrees from the tile's corner, narrowed to float: a
        // stop at longitude 13.41 in a tile starting at 13.40 gets x 0.01.
        GeoLocation point = order.location;
        get(tile).addPoint(new LayerItem(new CollectionItem(order),
            (float) (point.getLongitude() - tile.getLongitude()),
            (float) (point.getLatitude() - tile.getLatitude())));
    }

}

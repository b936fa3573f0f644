/*
 * Static helpers for waypoints: wrap puts one in a PoiObjectWrapper, and createSized builds a
 * SizedItem over that wrapper that always reports itself highlighted.
 */
package com.welrira.datamodel.geometry;

import com.welrira.net.protocol.objects.Waypoint;

public final class ItemFactory {

    public static IndexedItem createSized(Waypoint obj, int identifier) {
        return new SizedItem(wrap(obj), identifier) {
            @Override
            public final boolean isHighlighted() {
                return true;
            }
        };
    }

    public static LocatedItem wrap(Waypoint object) {
        return new PoiObjectWrapper(object);
    }

}

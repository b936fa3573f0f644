/*
 * Immutable marker from RouteSection.buildMarkers: a point beside the route, the speed limit byte
 * there, and its point index.
 */
package com.welrira.services.navigation;

import com.welrira.datamodel.GeoLocation;

public final class SectionMarker {
    public final GeoLocation point;
    public final byte type;

    public final int index;

    public SectionMarker(GeoLocation point, byte type, int index) {
        this.point = point;
        this.type = type;
        this.index = index;
    }
}

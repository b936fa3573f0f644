/*
 * Collects the fields of a RouteRequest, either from a point array and kind or copied from an
 * existing request. Callers adjust them through chained setters, and build() passes every field to
 * the RouteRequest constructor. Points and locations must never be null; the other wrapper fields
 * may stay null. The two checks at the end read the point count together with the optional point
 * index.
 */
package com.welrira.services.navigation;

import com.welrira.net.protocol.objects.LocationInfo;
import com.welrira.net.protocol.objects.LocationList;
import com.welrira.net.protocol.objects.PointArray;
import com.welrira.net.protocol.objects.RouteSettings;
import com.welrira.net.protocol.objects.RouteRequest;

import java.util.Date;

public final class RouteBuilder {
    private PointArray points;
    private int type;
    public Integer level;
    private LocationList locations;
    private Integer pointIndex;
    public RouteSettings routeInfo;
    public Date date;
    public Boolean computeAlternative;
    public Boolean flagged;
    public Float restrictedDistance;

    public RouteBuilder(PointArray points, int type) {
        setPoints(points);
        // Without a request, the location list starts empty, so build() never receives a null
        // list.
        setLocations(new LocationList(new LocationInfo[0]));
        this.type = type;
    }

    public RouteBuilder(RouteRequest route) {
        setPoints(route.routePoints);
        setLocations(route.userLocation);
        this.pointIndex = route.userLocationIndex;
        this.type = route.kind;
        this.level = route.getTypeId();
        this.routeInfo = route.routeSettings;
        this.date = route.startDate;
        this.computeAlternative = route.computeAlternative;
        this.flagged = route.recompute;
        this.restrictedDistance = route.restrictedDistance;
    }

    /**
     * Copies the request as the one-argument constructor does, then forces computeAlternative to
     * false.
     */
    public RouteBuilder(RouteRequest routeRequest, byte b) {
        this(routeRequest);
        this.computeAlternative = false;
    }

    public final RouteBuilder setPoints(PointArray points) {
        if (points == null)
            throw new NullPointerException();
        else {
            this.points = points;
            return this;
        }
    }

    public final RouteBuilder setLocations(LocationList locations) {
        if (locations == null)
            throw new NullPointerException();
        else {
            this.locations = locations;
            return this;
        }
    }

    public final RouteBuilder setPointIndex(int index) {
        this.pointIndex = Integer.valueOf(index);
        return this;
    }

    /**
     * Sets computeAlternative to true, the same flag the request-and-byte constructor clears.
     */
    public final RouteBuilder enableAlong() {
        this.computeAlternative = true;
        return this;
    }

    public final RouteRequest build() {
        return new RouteRequest(points, locations, pointIndex, type, level, routeInfo, date, computeAlternative, flagged, restrictedDistance);
    }

    /**
     * With no index, this is true only when there are at least two points. With an index, it is
     * true when the index is below the point count: index 2 with 3 points gives true, and index 3
     * gives false.
     */
    public final boolean hasIndexInRange() {
        boolean b2 = true;
        int length = points.items.length;
        if (pointIndex == null) {
            if (length <= (b2 ? 1 : 0))
                b2 = false;
        } else if (length <= 0 || length <= pointIndex.intValue())
            b2 = false;
        return b2;
    }

    /**
     * True when an index is set or when fewer than two points exist.
     */
    public final boolean hasIndexOrMultiplePoints() {
        return pointIndex != null || points.items.length < 2;
    }
}

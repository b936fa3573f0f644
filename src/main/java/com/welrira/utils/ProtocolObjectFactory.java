/*
 * Builds a Waypoint from a landmark response, using its landmark position when present and
 * otherwise its place descriptor.
 */
package com.welrira.utils;

import com.welrira.datamodel.Position;
import com.welrira.net.protocol.errors.LandmarkResponse;
import com.welrira.net.protocol.objects.Waypoint;

public final class ProtocolObjectFactory {

    public static Waypoint createWaypoint(LandmarkResponse res) {
        Position landmark = res.getLandmarkWrapper();
        return landmark != null ? new Waypoint(landmark) : new Waypoint(res.getInterestingPlaceDescriptor());
    }

}

/*
 * A path vertex: a location plus an integer order.
 */
package com.welrira.datamodel.geometry;

import com.welrira.datamodel.GeoLocation;

public interface PathPoint {

    GeoLocation getPoint();

    int getOrder();

}

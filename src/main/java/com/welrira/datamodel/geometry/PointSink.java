/*
 * Accepts locations one at a time, and ClusterIndex tracks implement it.
 */
package com.welrira.datamodel.geometry;

import com.welrira.datamodel.GeoLocation;

interface PointSink {

    void add(GeoLocation obj);

}

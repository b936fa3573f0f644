/*
 * Builds a Cluster for one index, or a list of Cluster, from GeoLocation points and a
 * ResultConsumer, and is set up with RouteBounds.
 */
package com.welrira.opengl.api;

import com.welrira.datamodel.GeoLocation;
import com.welrira.opengl.Cluster;

import java.util.List;

public interface RouteBuilder {
    Cluster build(int index, List<GeoLocation> points, ResultConsumer consumer);
    List<Cluster> buildAll(List<GeoLocation> points, ResultConsumer consumer);
    void setup(RouteBounds bounds);
}

package com.welrira.opengl;

import com.welrira.datamodel.FixedPointLocation;
import com.welrira.datamodel.geometry.PathPoint;
import com.welrira.services.navigation.RouteMetrics;

import java.util.List;

/**
 * The points returned by getItems are cast to GeoLocation by RouteSourceItem.
 */
final class RouteSource {

  final RouteMetrics route;

  RouteSource(RouteMetrics route) {
    this.route = route;
  }

  final List<FixedPointLocation> getItems() {
    return route.getPoints();
  }

  /**
   * The route's points as path points whose order is the route progress quantised for the zoom.
   */
  final List<PathPoint> indexedFor(byte zoom) {
    return new RouteSourceList(this, zoom);
  }
}

/*
 * Exposes one route point index as a PathPoint. Its location is taken from the source's items, and
 * its order is the quantised difference distanceAt(0) - distanceAt(index) at the list's level.
 */
package com.welrira.opengl;

import com.welrira.datamodel.GeoLocation;
import com.welrira.datamodel.geometry.PathPoint;

final class RouteSourceItem implements PathPoint {

  final RouteSourceList list;
  final int index;

  RouteSourceItem(RouteSourceList list, int index) {
    this.list = list;
    this.index = index;
  }

  @Override
  public final GeoLocation getPoint() {
    return (GeoLocation) list.source.getItems().get(index);
  }

  @Override
  public final int getOrder() {
    double distance = list.source.route.distanceAt(0);
    // distanceAt(0) sets the quantisation unit, and the index's difference from it is the partial
    // distance.
    return RouteVertexFormat.quantizeProgress(distance, distance - list.source.route.distanceAt(index), this.list.level);
  }
}

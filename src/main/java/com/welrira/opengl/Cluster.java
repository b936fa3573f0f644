/*
 * Holds one ClusterProvider result: the integer key it was grouped under, its locations and a
 * selected flag.
 */
package com.welrira.opengl;

import com.welrira.datamodel.GeoLocation;

import java.util.List;

public final class Cluster {
  public int level;
  List<GeoLocation> items;
  private boolean selected;

  public Cluster(int level, List<GeoLocation> items, boolean selected) {
    this.level = level;
    this.items = items;
    this.selected = selected;
  }
}

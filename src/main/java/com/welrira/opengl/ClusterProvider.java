/*
 * Groups locations reported by a consumer into lists under integer keys, kept sorted in a TreeMap.
 * cluster runs one collect pass for each of the four corner point pairs of the RouteBounds
 * callback. Every pass resets the shared collector, lets the consumer fill its heights map, and
 * then merges that map into the lists. Each list is then reordered so its nearer first location
 * comes first. build keeps only the lowest key, while buildAll returns every key. setup must be
 * called first.
 */
package com.welrira.opengl;

import com.welrira.datamodel.GeoLocation;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class ClusterProvider implements com.welrira.opengl.api.RouteBuilder {

  private final com.welrira.opengl.api.GeometryOps sources;
  private final PathPointCollector collector;
  private final com.welrira.opengl.api.DistanceCalculator distanceMetric;
  /**
   * Set through setup; cluster and isSelected dereference it, so build and buildAll need it set
   * beforehand.
   */
  private com.welrira.opengl.api.RouteBounds callback;

  public ClusterProvider(final com.welrira.opengl.api.GeometryOps sources, PathPointCollector collector, com.welrira.opengl.api.DistanceCalculator distanceMetric) {
    this.sources = sources;
    this.collector = collector;
    this.distanceMetric = distanceMetric;
  }

  @Override
  public final Cluster build(int index, final List<GeoLocation> points, final com.welrira.opengl.api.ResultConsumer consumer) {
    TreeMap<Integer, List<GeoLocation>> map = cluster(index, points, consumer);
    Cluster result;
    // An empty map means the consumer reported nothing in any of the four passes, so null is
    // returned.
    if (map.isEmpty()) {
      result = null;
    } else {
      // firstEntry is the lowest key, so with keys 3 and 7 only a Cluster at level 3 is built.
      int key = map.firstEntry().getKey();
      List<GeoLocation> params = map.firstEntry().getValue();
      boolean selected = isSelected(points, key, params);
      result = new Cluster(key, params, selected);
    }
    return result;
  }

  @Override
  public final List<Cluster> buildAll(final List<GeoLocation> points, com.welrira.opengl.api.ResultConsumer consumer) {
    List<Cluster> result = new ArrayList<Cluster>();
    TreeMap<Integer, List<GeoLocation>> map = cluster(0, points, consumer);
    // TreeMap iteration yields the clusters in ascending key order.
    for (Map.Entry<Integer, List<GeoLocation>> entry : map.entrySet()) {
      int key = entry.getKey();
      List<GeoLocation> params = entry.getValue();
      boolean selected = isSelected(points, key, params);
      result.add(new Cluster(key, params, selected));
    }
    return result;
  }

  @Override
  public final void setup(com.welrira.opengl.api.RouteBounds callback) {
    this.callback = callback;
  }

  /**
   * The key doubles as an index into points, so it must be below points.size(). The cluster is
   * selected when the callback contains that point, or when more than one location shares the key.
   */
  private boolean isSelected(final List<GeoLocation> points, final int i, final List<GeoLocation> params) {
    final GeoLocation point = points.get(i);
    return callback.contains(point) || params.size() > 1;
  }

  private void collect(TreeMap<Integer, List<GeoLocation>> map, MutablePair<GeoLocation> pair, final int index,
      final com.welrira.opengl.api.ResultConsumer consumer) {
    // One collector serves all four passes, so its inputs are overwritten and heights is cleared
    // to keep one pass's results out of the next.
    collector.source = sources;
    collector.previous = pair;
    collector.startIndex = index;
    collector.heights.clear();

    consumer.accept(collector);
    // Each pass adds at most one location per key, so a key reported by all four corners ends up
    // with four entries.
    for (Map.Entry<Integer, GeoLocation> entry : collector.heights.entrySet()) {
      List<GeoLocation> collection = map.get(entry.getKey());
      if (collection == null) {
        collection = new ArrayList<GeoLocation>();
      }
      collection.add(entry.getValue());
      map.put(entry.getKey(), collection);
    }
  }

  private TreeMap<Integer, List<GeoLocation>> cluster(final int index, final List<GeoLocation> points, final com.welrira.opengl.api.ResultConsumer consumer) {
    TreeMap<Integer, List<GeoLocation>> map = new TreeMap<Integer, List<GeoLocation>>();
    // This call order fixes the list order before sorting: south-west, south-east, north-east,
    // then north-west.
    collect(map, callback.getSouthWestPoints(), index, consumer);
    collect(map, callback.getSouthEastPoints(), index, consumer);
    collect(map, callback.getNorthEastPoints(), index, consumer);
    collect(map, callback.getNorthWestPoints(), index, consumer);
    sortByDistance(map, points);
    return map;
  }

  private void sortByDistance(TreeMap<Integer, List<GeoLocation>> map, final List<GeoLocation> _points) {
    for (Map.Entry<Integer, List<GeoLocation>> entry : map.entrySet()) {
      final int index = entry.getKey();
      final List<GeoLocation> params = entry.getValue();

      // Only the first two entries are compared, measured from points.get(key). With distances 5
      // and 2 they are swapped, and later entries keep corner order.
      if (params.size() > 1) {
        GeoLocation a = _points.get(index);
        GeoLocation b = params.get(0);
        GeoLocation c = params.get(1);
        double da = distanceMetric.measure(a, b);
        double db = distanceMetric.measure(a, c);
        if (db < da) {
          params.set(0, c);
          params.set(1, b);
        }
      }
    }
  }
}

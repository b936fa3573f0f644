/*
 * Builds route render data per tile, using a pool of four threads handed to the loader base. Two
 * section loaders, one for route definitions and one for sections, each make a PathBuilder for the
 * level and call buildRouteData. That method fills the builder's PathCache with segments, alerts,
 * speed markers at high levels and public transport events, each filed under the tile containing
 * its location. createData turns a finished PathWriter into a BatchedLayer holding mesh geometry,
 * points and a group of junctions and segments. bindData stores that layer in the route buffers.
 */
package com.welrira.opengl;

import android.util.SparseArray;

import com.welrira.datamodel.GeoLocation;
import com.welrira.datamodel.geometry.KeyedCache;
import com.welrira.datamodel.geometry.MeshLayer;
import com.welrira.datamodel.geometry.PathBuilder;
import com.welrira.datamodel.geometry.PathCache;
import com.welrira.datamodel.geometry.PathWriter;
import com.welrira.datamodel.geometry.ValueSampler;
import com.welrira.datamodel.maps.compact.LimitSign;
import com.welrira.datamodel.maps.compact.TileId;
import com.welrira.geo.GeoPoints;
import com.welrira.net.protocol.objects.PublicTransportOrder;
import com.welrira.net.protocol.objects.Waypoint;
import com.welrira.services.navigation.RouteDefinition;
import com.welrira.services.navigation.RouteSection;
import com.welrira.services.navigation.SectionMarker;
import com.welrira.ui.ArrowIconResolver;
import com.welrira.utils.PriorityThreadFactory;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;

final class RouteCache extends RouteDataLoader {

  private final ValueSampler compactFactory;
  private final ArrowIconResolver context;
  private final SectionLoader<RouteDefinition, PathWriter> routeLoader;
  private final SectionLoader<RouteSection, PathWriter> segmentLoader;

  @Override
  protected final BatchRenderer createData(TileId id, IconStyleCache iconsCache, DrawableSetLayer drawable, Object _params) {
    // The cast expects the loader to have passed a PathWriter as params.
    PathWriter writer = (PathWriter) _params;
    // Junctions and segments go to the group and points go to the layer, each as a read-only view.
    RenderableGroup group = RenderableGroup.createWithJunctions(id, Collections.unmodifiableCollection(writer.finish(false).junctions),
        iconsCache, Collections.unmodifiableCollection(writer.finish(false).segments), drawable);
    return new BatchedLayer(
        new RouteGeometry(new MeshLayer(writer.recorder, id)),
        Collections.unmodifiableCollection(writer.finish(false).points),
        group
    );
  }

  @Override
  protected final void bindData(RouteDataBuffers dst, BatchRenderer data) {
    // The cast expects the BatchedLayer that createData returns.
    dst.routeBuffers = (BatchedLayer) data;
  }

  RouteCache(RouteDataLoader.RouteSource source, RenderContext render, ValueSampler compactFactory, ArrowIconResolver context) {
    // The base loader receives a fixed pool of four threads from a prioritised factory named
    // RouteCache.
    super(source, render, Executors.newFixedThreadPool(4, PriorityThreadFactory.createPrioritizedFactory("RouteCache", 4)));

    this.compactFactory = compactFactory;
    this.context = context;

    // Both loaders follow the same path: a PathBuilder for the level and flag, then buildRouteData
    // with that builder.
    routeLoader = new SectionLoader<RouteDefinition, PathWriter>() {
      @Override
      public final KeyedCache<PathWriter> load(RouteDefinition rd, byte b, boolean flag) {
        PathBuilder builder = createLevelParams(b, flag);
        return buildRouteData(rd, b, builder);
      }
    };

    segmentLoader = new SectionLoader<RouteSection, PathWriter>() {
      @Override
      public final KeyedCache<PathWriter> load(RouteSection section, byte b, boolean flag) {
        PathBuilder builder = createLevelParams(b, flag);
        return buildRouteData(section, b, builder);
      }
    };
  }

  protected final PathBuilder createLevelParams(byte b, boolean flag) {
    // The builder's third argument is true unless flag is set and b is 12 or more; for example
    // flag true with b = 12 gives false.
    final double optimalLength = compactFactory.getValue(b, 8);
    return new PathBuilder(b, optimalLength, !flag || b < 12);
  }

  protected final PathCache buildRouteData(RouteSection route, byte level, PathBuilder builder) {
    // Segments for this level are processed first to fill builder.cache, which the steps below
    // then extend.
    builder.process(route.getSegmentProvider().getSegments(level));
    PathCache path = builder.cache;

    for (Waypoint point : route.getAlerts()) {
      path.add(TileId.tileOfPoint(level, point.getLocation()), point);
    }

    // Markers are added only at levels 14 and above, each with the limit sign looked up from its
    // type and with its marker index.
    if (level > 13) {
      SparseArray<SectionMarker> markers = route.markers;
      for (int i = 0, j = markers.size(); i < j; i++) {
        SectionMarker entry = markers.valueAt(i);
        GeoLocation point = entry.point;
        LimitSign sign = compactFactory.getPlaceAt(entry.type);
        path.add(TileId.tileOfPoint(level, point), sign, point, entry.index);
      }
    }

    PublicTransportOrder[] events = route.getEvents();
    for (int i = 0, j = events.length; i < j; i++) {
      PublicTransportOrder order = events[i];
      List<PublicTransportOrder> basics = null;
      TileId tileId = TileId.tileOfPoint(level, order.location);
      // Types 0 and 1 add a group of orders at a point with a vehicle type, type 2 adds the order
      // alone, and other types are skipped.
      switch (order.type) {
        case 0:
        case 1:
          short type = order.vehicleType;
          GeoLocation point = order.location;

          basics = Collections.singletonList(order);
          // a type 1 order is merged with the following one unless that one has vehicle type 6
          if (order.type == 1 && i + 1 < j) {
            PublicTransportOrder next = events[i + 1];
            if (next.vehicleType != 6) {
              // The merged entry sits halfway between both locations, its tile is recomputed, and
              // it takes the next order's vehicle type. ++i skips the order already consumed. A
              // type 1 order that is last in the array is never merged.
              point = GeoPoints.interpolate(point, next.location, 0.5);
              tileId = TileId.tileOfPoint(level, point);
              basics = Arrays.asList(order, next);
              type = next.vehicleType;
              ++i;
            }
          }
          path.add(tileId, basics, point, type);
          break;
        case 2:
          path.add(tileId, order);
          break;
        default:
          break;
      }
    }
    return path;
  }

  @Override
  protected final SectionLoader<RouteDefinition, PathWriter> getFirstSource() {
    return routeLoader;
  }

  @Override
  protected final SectionLoader<RouteSection, PathWriter> getSecondSource() {
    return segmentLoader;
  }
}

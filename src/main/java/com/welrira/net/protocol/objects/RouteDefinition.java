/*
 * Full computed route decoded from a PropertyBag: its token, packed route points, per-segment road
 * data, navigation cues, timing, cost and fuel figures, warnings, and several optional live and
 * base route parts. The bag constructor parses each part and fills defaults for a few optional
 * primitives, and toBag writes every field back under the same keys. The derived views read the
 * decoded fields: getRouteTokenHex formats the token hash, getDistance sums the spacing between
 * route points, and toSummary packs the waypoints found in the cues into a RouteInfo together with
 * the scalar fields.
 */
package com.welrira.net.protocol.objects;

import com.pellevio.geom.FPSphericalProjection;
import com.welrira.datamodel.GeoLocation;
import com.welrira.datamodel.maps.compact.PackedLandmarks;
import com.welrira.model.storage.BagHolder;
import com.welrira.model.storage.PropertyBag;

import java.util.ArrayList;
import java.util.List;

public final class RouteDefinition implements PropertyBag.PropertyBagProvider {
   public final RouteToken routeToken;
   public final PackedLandmarks routePoints;
   public final RoadData roadData;
   public final RouteCue[] navigation;
   public final String description;
   public final long travelTime;
   private final long freeFlowTravelTime;
   public final Float cost;
   public final Float fuel;
   public final String provider;
   public final WarningListContainer warnings;
   public final Boolean abroad;
   public final int typeId;
   private final int[] viaOrder;
   private final String warnMsg;
   public final TripTimeInfo[] parkings;
   private final TripDirectionData metadata;
   private final boolean ferry;
   public final LiveTrip liveRouteData;
   public final BaseTripProperties baseRouteData;
   public final RouteToken baseRouteToken;
   public final String label;
   public final String stats;
   public final Boolean liveRoutesComputed;

   public RouteDefinition(PropertyBag bag) {
      super();
      // Token, route points and road data are built from their sub-bags without a presence check.
      this.routeToken = new RouteToken(bag.getBag("route.token"));
      this.routePoints = new PackedLandmarks(bag.getBag("route.pts"));
      this.roadData = new RoadData(bag.getBag("road.data"));
      this.navigation = convertNavigation(bag.getBags("navigation"));
      this.description = bag.getString("description");
      this.travelTime = bag.getLong("travel.time");
      // A missing free flow travel time becomes 0, so the primitive field always has a value.
      this.freeFlowTravelTime = bag.getLong("free.flow.travel.time") != null ? bag.getLong("free.flow.travel.time") : 0L;
      this.cost = bag.getFloat("cost");
      this.fuel = bag.getFloat("fuel");
      this.provider = bag.getString("provider");
      this.warnings = WarningListContainer.fromStorage((BagHolder)bag.getBag("warnings"));
      this.abroad = bag.getBoolean("abroad");
      this.typeId = bag.getInt("type.id");
      this.viaOrder = bag.getInts("via.order");
      this.warnMsg = bag.getString("warn.msg");
      this.parkings = convertParkings(bag.getBags("parkings"));
      // Metadata, the ferry flag and the live and base route parts are optional: absent metadata
      // and parts become null, and an absent ferry flag becomes false.
      PropertyBag metadataPs = bag.getBag("$$srv.metadata");
      this.metadata = metadataPs != null ? new TripDirectionData(metadataPs) : null;
      this.ferry = bag.getBoolean("ferry") != null ? bag.getBoolean("ferry") : false;
      this.liveRouteData = bag.getBag("live.route.data") != null ? new LiveTrip(bag.getBag("live.route.data")) : null;
      this.baseRouteData = bag.getBag("base.route.data") != null ? new BaseTripProperties(bag.getBag("base.route.data")) : null;
      this.baseRouteToken = bag.getBag("base.route.token") != null ? new RouteToken(bag.getBag("base.route.token")) : null;
      this.label = bag.getString("label");
      this.stats = bag.getString("stats");
      this.liveRoutesComputed = bag.getBoolean("live.routes.computed");
   }

   private static RouteCue[] convertNavigation(PropertyBag[] navigation) {
      // Unlike convertParkings, this dereferences the array directly, so the navigation key is
      // expected to be present; cues keep their stored order.
      RouteCue[] result = new RouteCue[navigation.length];

      for(int i = 0; i < navigation.length; ++i) {
         result[i] = new RouteCue(navigation[i]);
      }

      return result;
   }

   public final PropertyBag toBag() {
      PropertyBag bag = new PropertyBag();
      bag.putBag("route.token", this.routeToken);
      bag.putBag("route.pts", this.routePoints);
      bag.putBag("road.data", this.roadData);
      bag.putBags("navigation", this.navigation);
      bag.putObject("description", this.description);
      bag.putLong("travel.time", this.travelTime);
      bag.putLong("free.flow.travel.time", this.freeFlowTravelTime);
      bag.putObject("cost", this.cost);
      bag.putObject("fuel", this.fuel);
      bag.putObject("provider", this.provider);
      bag.putBag("warnings", this.warnings);
      bag.putObject("abroad", this.abroad);
      bag.putInt("type.id", this.typeId);
      bag.putObject("via.order", this.viaOrder);
      bag.putObject("warn.msg", this.warnMsg);
      bag.putBags("parkings", this.parkings);
      bag.putBag("$$srv.metadata", this.metadata);
      bag.putBoolean("ferry", this.ferry);
      bag.putBag("live.route.data", this.liveRouteData);
      bag.putBag("base.route.data", this.baseRouteData);
      bag.putBag("base.route.token", this.baseRouteToken);
      bag.putObject("label", this.label);
      bag.putObject("stats", this.stats);
      bag.putObject("live.routes.computed", this.liveRoutesComputed);
      return bag;
   }

   public final String getRouteTokenHex() {
      StringBuilder hexString = new StringBuilder();
      byte[] tokenBytes;
      int length = (tokenBytes = this.routeToken.hash.sha1).length;

      for(int j = 0; j < length; ++j) {
         byte b = tokenBytes[j];
         // Masking gives the unsigned value 0 to 255, and values below 16 get a leading zero, so
         // each byte becomes exactly two lowercase hex digits: byte -1 gives "ff" and byte 10
         // gives "0a".
         int value = b & 255;
         if (value < 16) {
            hexString.append('0');
         }

         hexString.append(Integer.toHexString(value));
      }

      return hexString.toString();
   }

   public final int getSegmentCount() {
      // N route points make N - 1 segments between them; an empty point list gives -1.
      return this.routePoints.landmarks.length - 1;
   }

   // sums the approximated distances between consecutive route points, walking from the last one back
   public final double getDistance() {
      PackedLandmarks points = this.routePoints;
      double distance = 0.0;
      int index = points.landmarks.length;
      if (index > 0) {
         GeoLocation last = points.landmarks[index - 1];
         double latitude = last.getLatitude();
         double longitude = last.getLongitude();
         // The walk starts at the second-to-last point. With 3 points it adds the spans 2 to 1 and
         // 1 to 0; with one point the loop never runs and the result stays 0.
         index -= 2;
         while (index >= 0) {
            GeoLocation point = points.landmarks[index];
            double nextLatitude = point.getLatitude();
            double nextLongitude = point.getLongitude();
            distance += FPSphericalProjection.distanceApproximated(latitude, longitude, nextLatitude, nextLongitude);
            // The point just measured becomes the start of the next span.
            longitude = nextLongitude;
            index--;
            latitude = nextLatitude;
         }
      }

      return distance;
   }

   public final String toString() {
      // Lists scalar fields and the optional parts only; route points, road data, cues, warnings
      // and parkings are left out.
      return (new StringBuffer()).append("RouteDefinition [description=").append(this.description).append(", travelTime=").append(this.travelTime).append(", cost=").append(this.cost).append(", fuel=").append(this.fuel).append(", provider=").append(this.provider).append(", typeId=").append(this.typeId).append(", hasFerry=").append(this.ferry).append(", liveTripProps=").append(this.liveRouteData).append(", baseTripProps=").append(this.baseRouteData).append(", baseRouteToken=").append(this.baseRouteToken).append(", label=").append(this.label).append(", stats=").append(this.stats).append(", liveRoutesComputed=").append(this.liveRoutesComputed).append("]").toString();
   }

   public final RouteInfo toSummary() {
      // Keeps only cues whose data is a Waypoint, in cue order; all other cues are dropped from
      // the summary.
      List<Waypoint> waypoints = new ArrayList();
      RouteCue[] cues;
      int count = (cues = this.navigation).length;

      for(int j = 0; j < count; ++j) {
         RouteCue data = cues[j];
         if (data.data instanceof Waypoint) {
            waypoints.add((Waypoint)data.data);
         }
      }

      // The distance is recomputed from the route points on every call and narrowed to float.
      return new RouteInfo(new PointArray(waypoints), this.viaOrder, this.typeId, this.description, this.travelTime, this.freeFlowTravelTime, this.cost, (float)this.getDistance(), this.fuel, this.provider, this.abroad, this.warnMsg, this.ferry);
   }

   private static TripTimeInfo[] convertParkings(PropertyBag[] parkings) {
      // The result stays null when the parkings key is absent, so parkings may be null while
      // navigation is not.
      TripTimeInfo[] result = null;
      if (parkings != null) {
         result = new TripTimeInfo[parkings.length];

         for(int i = 0; i < result.length; ++i) {
            result[i] = new TripTimeInfo(parkings[i]);
         }
      }

      return result;
   }
}

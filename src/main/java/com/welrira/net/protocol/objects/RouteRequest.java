/*
 * Route computation request that round-trips through a PropertyBag. It carries the route points,
 * the user's location list and index, a route kind, a type id, kind-specific route settings, and
 * an optional start date and flags. Reading from a bag also accepts the legacy "type_id", "toll"
 * and "ferry" keys, while the field constructor sets those legacy fields to null. toBag writes
 * only non-null fields, so values absent on input stay absent on output, and getTypeId hides which
 * of the two type id keys was present.
 */
package com.welrira.net.protocol.objects;

import com.welrira.model.storage.BagHolder;
import com.welrira.model.storage.PropertyBag;
import com.welrira.utils.GeoUtils;

import java.util.Date;

public final class RouteRequest implements PropertyBag.PropertyBagProvider {
   public final PointArray routePoints;
   public final LocationList userLocation;
   public final Integer userLocationIndex;
   public final int kind;
   private final Integer typeId;
   @Deprecated
   private final Integer typeIdOld;
   public final RouteSettings routeSettings;
   @Deprecated
   private final Boolean toll;
   @Deprecated
   private final Boolean ferry;
   public final Date startDate;
   public final Boolean computeAlternative;
   public final Boolean recompute;
   public final Float restrictedDistance;

   public RouteRequest(PointArray routePoints, LocationList userLocation, Integer userLocationIndex, int kind, Integer typeId, RouteSettings routeSettings, Date startDate, Boolean computeAlternative, Boolean recompute, Float restrictedDistance) {
      super();
      this.routePoints = routePoints;
      this.userLocation = userLocation;
      this.userLocationIndex = userLocationIndex;
      this.kind = kind;
      this.typeId = typeId;
      // The legacy fields start null here, so requests built in code never emit "type_id", "toll"
      // or "ferry".
      this.typeIdOld = null;
      this.routeSettings = routeSettings;
      this.toll = null;
      this.ferry = null;
      this.startDate = startDate;
      this.computeAlternative = computeAlternative;
      this.recompute = recompute;
      this.restrictedDistance = restrictedDistance;
   }

   public RouteRequest(PropertyBag bag) {
      super();
      // Route points and user location are built from their sub-bags without a presence check,
      // unlike the optional fields below.
      this.routePoints = new PointArray(bag.getBag("route.pts"));
      this.userLocation = new LocationList(bag.getBag("user.loc"));
      this.userLocationIndex = bag.getInt("user.idx");
      // The kind read here selects the settings type below.
      this.kind = bag.getInt("kind");
      this.typeId = bag.getInt("type.id");
      this.typeIdOld = bag.getInt("type_id");
      final int routeKind = this.kind;
      // Declared final so the anonymous RouteSettings below can capture it and return exactly this
      // bag from toBag.
      final PropertyBag routeSettingsBag = bag.getBag("route.sts");
      RouteSettings settings;
      if (routeSettingsBag == null) {
         settings = null;
      } else {
         // the settings type depends on the route kind; unknown kinds keep the raw bag
         switch (routeKind) {
            // Kind 1 reads the bag as RouteAvoidances and kind 3 as RouteOptions; kind 2, for
            // example, falls to the default case.
            case 1:
               settings = new RouteAvoidances(routeSettingsBag);
               break;
            case 3:
               settings = new RouteOptions(routeSettingsBag);
               break;
            default:
               settings = new RouteSettings() {
                  public final PropertyBag toBag() {
                     return routeSettingsBag;
                  }
               };
               break;
         }
      }
      this.routeSettings = settings;
      // The legacy toll and ferry flags are kept so they can be written back and compared.
      this.toll = bag.getBoolean("toll");
      this.ferry = bag.getBoolean("ferry");
      // The key is checked first so that a missing date leaves the field null instead of reading
      // an absent long.
      if (bag.containsKey("start")) {
         // The long is epoch milliseconds, matching getTime in toBag.
         this.startDate = new Date(bag.getLong("start").longValue());
      } else {
         this.startDate = null;
      }

      this.computeAlternative = bag.getBoolean("alt");
      this.recompute = bag.getBoolean("recompute");
      this.restrictedDistance = bag.getFloat("restricted.distance");
   }

   /**
    * Returns null for a null holder; otherwise parses the holder's bag.
    */
   public static RouteRequest fromStorage(BagHolder holder) {
      return holder != null ? new RouteRequest(holder.getBag()) : null;
   }

   public final Integer getTypeId() {
      // Prefers the "type.id" value and falls back to the legacy "type_id" value; the result is
      // null when neither was set.
      return this.typeId != null ? this.typeId : this.typeIdOld;
   }

   public final PropertyBag toBag() {
      PropertyBag bag = new PropertyBag();
      bag.putBag("route.pts", this.routePoints);
      bag.putBag("user.loc", this.userLocation);
      // Each optional value is written only when it is non-null, so absent keys remain absent;
      // kind is always written.
      if (this.userLocationIndex != null) {
         bag.putInt("user.idx", this.userLocationIndex.intValue());
      }

      bag.putInt("kind", this.kind);
      if (this.typeId != null) {
         bag.putInt("type.id", this.typeId.intValue());
      }

      if (this.typeIdOld != null) {
         bag.putInt("type_id", this.typeIdOld.intValue());
      }

      if (this.routeSettings != null) {
         // Settings are written through their own toBag, which for the pass-through returns the
         // bag that was read.
         bag.putBag("route.sts", this.routeSettings);
      }

      if (this.toll != null) {
         bag.putBoolean("toll", this.toll.booleanValue());
      }

      if (this.ferry != null) {
         bag.putBoolean("ferry", this.ferry.booleanValue());
      }

      if (this.startDate != null) {
         bag.putLong("start", this.startDate.getTime());
      }

      if (this.computeAlternative != null) {
         bag.putBoolean("alt", this.computeAlternative.booleanValue());
      }

      if (this.recompute != null) {
         bag.putBoolean("recompute", this.recompute.booleanValue());
      }

      if (this.restrictedDistance != null) {
         bag.putFloat("restricted.distance", this.restrictedDistance.floatValue());
      }

      return bag;
   }

   public final boolean equals(Object obj) {
      if (this == obj) {
         return true;
      } else if (obj == null) {
         return false;
      } else if (!(obj instanceof RouteRequest)) {
         return false;
      } else {
         RouteRequest other = (RouteRequest)obj;
         // All thirteen fields are compared, including the three legacy ones and the route
         // settings objects.
         if (!GeoUtils.equalsNullSafe(this.routePoints, other.routePoints)) {
            return false;
         } else if (!GeoUtils.equalsNullSafe(this.userLocation, other.userLocation)) {
            return false;
         } else if (!GeoUtils.equalsNullSafe(this.userLocationIndex, other.userLocationIndex)) {
            return false;
         } else if (this.kind != other.kind) {
            return false;
         } else if (!GeoUtils.equalsNullSafe(this.typeId, other.typeId)) {
            return false;
         } else if (!GeoUtils.equalsNullSafe(this.typeIdOld, other.typeIdOld)) {
            return false;
         } else if (!GeoUtils.equalsNullSafe(this.routeSettings, other.routeSettings)) {
            return false;
         } else if (!GeoUtils.equalsNullSafe(this.toll, other.toll)) {
            return false;
         } else if (!GeoUtils.equalsNullSafe(this.ferry, other.ferry)) {
            return false;
         } else if (!GeoUtils.equalsNullSafe(this.startDate, other.startDate)) {
            return false;
         } else if (!GeoUtils.equalsNullSafe(this.computeAlternative, other.computeAlternative)) {
            return false;
         } else if (!GeoUtils.equalsNullSafe(this.recompute, other.recompute)) {
            return false;
         } else {
            return GeoUtils.equalsNullSafe(this.restrictedDistance, other.restrictedDistance);
         }
      }
   }

   public final String toString() {
      // Lists every field by name, including the legacy ones.
      return "routePoints: " + this.routePoints + ", userLocation: " + this.userLocation + ", userLocationIndex: " + this.userLocationIndex + ", kind: " + this.kind + ", typeId: " + this.typeId + ", typeIdOld: " + this.typeIdOld + ", routeSettings: " + this.routeSettings + ", toll: " + this.toll + ", ferry: " + this.ferry + ", startDate: " + this.startDate + ", computeAlternative: " + this.computeAlternative + ", recompute: " + this.recompute + ", restrictedDistance: " + this.restrictedDistance;
   }
}

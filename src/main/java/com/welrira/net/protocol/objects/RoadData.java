/*
 * Per-segment road attributes decoded from a PropertyBag as parallel arrays: ETAs, speed limits, z
 * levels, roundabout flags and category ids, plus a string dictionary and a parking payment
 * dictionary that are reached through short index arrays. pointAt returns a RoadPoint, an inner
 * view bound to this instance that reads the arrays at one segment index. toBag writes each array
 * back under the key it was read from.
 */
package com.welrira.net.protocol.objects;

import com.welrira.datamodel.maps.compact.ParkingPayments;
import com.welrira.model.storage.PropertyBag;

public final class RoadData implements PropertyBag.PropertyBagProvider {
   final int[] etas;
   final byte[] speedLimits;
   private final byte[] zLevels;
   public final boolean[] roundabouts;
   private final byte[] categoryIds;
   final String[] infoDict;
   final short[] infoIndexes;
   public final ParkingPayments[] parkingPaymentsDict;
   public final short[] parkingPaymentsIndexes;

   public RoadData(PropertyBag bag) {
      super();
      this.etas = bag.getInts("eta");
      this.speedLimits = bag.getBytes("speed.limits");
      this.zLevels = bag.getBytes("z.levels");
      this.roundabouts = bag.getBooleans("roundabouts");
      this.categoryIds = bag.getBytes("category.ids");
      this.infoDict = bag.getStrings("info.dict");
      this.infoIndexes = bag.getShorts("info.idxs");
      this.parkingPaymentsDict = ParkingPayments.parseAll(bag.getBags("parking.payments.dict"));
      this.parkingPaymentsIndexes = bag.getShorts("parking.payments.idxs");
   }

   public final RoadData.RoadPoint pointAt(int segmentIndex) {
      // Creates a new view on each call and does not check the index; an out-of-range index fails
      // only when an accessor reads the arrays.
      return this.new RoadPoint(segmentIndex);
   }

   public final PropertyBag toBag() {
      PropertyBag bag = new PropertyBag();
      bag.putObject("eta", this.etas);
      bag.putObject("speed.limits", this.speedLimits);
      bag.putObject("z.levels", this.zLevels);
      bag.putObject("roundabouts", this.roundabouts);
      bag.putObject("category.ids", this.categoryIds);
      bag.putObject("info.dict", this.infoDict);
      bag.putObject("info.idxs", this.infoIndexes);
      bag.putBags("parking.payments.dict", this.parkingPaymentsDict);
      bag.putObject("parking.payments.idxs", this.parkingPaymentsIndexes);
      return bag;
   }

   public final class RoadPoint {
      public final int index;

      private RoadPoint(int index) {
         this.index = index;
      }

      public final int eta() {
         return RoadData.this.etas[this.index];
      }

      public final byte speedLimit() {
         return RoadData.this.speedLimits[this.index];
      }

      public final String info() {
         // The stored short is masked to 16 bits so it is read as unsigned, which allows
         // dictionary positions up to 65535; a stored -1 selects entry 65535.
         return RoadData.this.infoDict[RoadData.this.infoIndexes[this.index] & '\uffff'];
      }

      public final boolean equals(Object o) {
         if (this != o) {
            if (o == null) {
               return false;
            } else {
               if (o instanceof RoadData.RoadPoint) {
                  RoadData.RoadPoint rhs = (RoadData.RoadPoint)o;
                  // RoadData inherits equals from Object, so two points are equal only when they
                  // come from the same RoadData instance and share an index.
                  if (RoadData.this.equals(rhs.getOuter()) && this.index == rhs.index) {
                     return true;
                  }
               }

               return false;
            }
         } else {
            return true;
         }
      }

      /**
       * Exposes another point's enclosing RoadData so equals can compare the two outer instances.
       */
      private RoadData getOuter() {
         return RoadData.this;
      }
   }
}

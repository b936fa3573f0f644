/*
 * Holds one stored destination record: a start location, an integer destination index and a
 * timestamp, converted to and from a PropertyBag under the keys "start", "dest.index" and
 * "timestamp". The location travels as the long key produced by toKey and is read back through
 * fromKey. The timestamp travels as epoch milliseconds.
 */
package com.welrira.net.protocol.objects;

import com.welrira.datamodel.FixedPointLocation;
import com.welrira.model.storage.PropertyBag;
import com.welrira.utils.GeoUtils;

import java.util.Date;

public final class DestinationEntry implements PropertyBag.PropertyBagProvider {
   public final FixedPointLocation start;
   public final int destIndex;
   private final Date timestamp;

   public DestinationEntry(FixedPointLocation start, int destIndex, Date timestamp) {
      super();
      // Both object fields are required; destIndex is not range checked and may be any int,
      // including a negative one.
      if (start != null && timestamp != null) {
         this.start = start;
         this.destIndex = destIndex;
         this.timestamp = timestamp;
      } else {
         throw new NullPointerException();
      }
   }

   public DestinationEntry(PropertyBag bag) {
      super();
      this.start = FixedPointLocation.fromKey(bag.getLong("start"));
      this.destIndex = bag.getInt("dest.index");
      this.timestamp = new Date(bag.getLong("timestamp"));
   }

   public final PropertyBag toBag() {
      PropertyBag bag = new PropertyBag();
      bag.putLong("start", this.start.toKey());
      bag.putInt("dest.index", this.destIndex);
      bag.putLong("timestamp", this.timestamp.getTime());
      return bag;
   }

   public final Date getTimestamp() {
      // Returns a copy because Date is mutable, so callers cannot change the timestamp held here.
      return new Date(this.timestamp.getTime());
   }

   public final boolean equals(Object obj) {
      if (this == obj) {
         return true;
      } else if (obj == null) {
         return false;
      } else if (!(obj instanceof DestinationEntry)) {
         return false;
      } else {
         DestinationEntry other = (DestinationEntry)obj;
         // Two entries are equal only when start, index and timestamp all match.
         if (!GeoUtils.equalsNullSafe(this.start, other.start)) {
            return false;
         } else if (this.destIndex != other.destIndex) {
            return false;
         } else {
            return GeoUtils.equalsNullSafe(this.timestamp, other.timestamp);
         }
      }
   }
}

/*
 * Carries an optional trip direction location, stored as a long key under "trip.dir". A missing
 * key yields a null field, and toBag then leaves the key out, so the absence survives a round
 * trip.
 */
package com.welrira.net.protocol.objects;

import com.welrira.datamodel.FixedPointLocation;
import com.welrira.model.storage.PropertyBag;

public final class TripDirectionData implements PropertyBag.PropertyBagProvider {
   private final FixedPointLocation tripDirection;

   public TripDirectionData(PropertyBag bag) {
      super();
      Long tripDirectionKey = bag.getLong("trip.dir");
      this.tripDirection = tripDirectionKey != null ? FixedPointLocation.fromKey(tripDirectionKey) : null;
   }

   public final PropertyBag toBag() {
      PropertyBag bag = new PropertyBag();
      if (this.tripDirection != null) {
         bag.putLong("trip.dir", this.tripDirection.toKey());
      }

      return bag;
   }
}

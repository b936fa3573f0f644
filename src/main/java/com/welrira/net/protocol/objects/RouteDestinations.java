/*
 * Pairs an array of destination waypoints with an array of DestinationEntry records and converts
 * both to and from a PropertyBag under "destinations" and "entries". Every constructor leaves both
 * arrays non-null: the no-argument form uses empty arrays, the explicit form rejects nulls, and
 * the bag form turns missing keys into empty arrays.
 */
package com.welrira.net.protocol.objects;

import com.welrira.model.storage.PropertyBag;

import java.util.Arrays;
import java.util.List;

public final class RouteDestinations implements PropertyBag.PropertyBagProvider {
   public final Waypoint[] destinations;
   public final DestinationEntry[] entries;

   public RouteDestinations() {
      this(new Waypoint[0], new DestinationEntry[0]);
   }

   public RouteDestinations(Waypoint[] destinations, DestinationEntry[] entries) {
      super();
      // Only the array references are checked; null elements are accepted, and the arrays are
      // stored as given without copying.
      if (destinations != null && entries != null) {
         this.destinations = destinations;
         this.entries = entries;
      } else {
         throw new NullPointerException();
      }
   }

   public RouteDestinations(PropertyBag bag) {
      super();
      this.destinations = toDestinations(bag.getBags("destinations"));
      this.entries = toEntries(bag.getBags("entries"));
   }

   private static Waypoint[] toDestinations(PropertyBag[] destinations) {
      Waypoint[] result = new Waypoint[0];
      if (destinations != null) {
         result = new Waypoint[destinations.length];

         for(int i = 0; i < result.length; ++i) {
            result[i] = new Waypoint(destinations[i]);
         }
      }

      return result;
   }

   private static DestinationEntry[] toEntries(PropertyBag[] entries) {
      DestinationEntry[] result = new DestinationEntry[0];
      if (entries != null) {
         result = new DestinationEntry[entries.length];

         for(int i = 0; i < result.length; ++i) {
            result[i] = new DestinationEntry(entries[i]);
         }
      }

      return result;
   }

   public final PropertyBag toBag() {
      PropertyBag bag = new PropertyBag();
      bag.putBags("destinations", this.destinations);
      bag.putBags("entries", this.entries);
      return bag;
   }

   public final List<Waypoint> getDestinationList() {
      // Wraps a clone, so setting elements of the fixed-size list leaves the destinations field
      // untouched, though the elements are the same Waypoint objects.
      return Arrays.asList(this.destinations.clone());
   }

   public final boolean equals(Object obj) {
      if (this == obj) {
         return true;
      } else if (obj == null) {
         return false;
      } else if (!(obj instanceof RouteDestinations)) {
         return false;
      } else {
         RouteDestinations other = (RouteDestinations)obj;
         // Both arrays are compared element by element, in order.
         if (!Arrays.equals(this.destinations, other.destinations)) {
            return false;
         } else {
            return Arrays.equals(this.entries, other.entries);
         }
      }
   }
}

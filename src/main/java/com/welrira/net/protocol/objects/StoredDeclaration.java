/*
 * Saved route request with a fixed UUID, a display name, a last-used time in milliseconds and a
 * webtrip flag, stored in and rebuilt from a PropertyBag. New entries get a random UUID and the
 * current time. Stored ones come through fromStorage or fromStorageArray, and toBag writes the
 * same keys back. The name, declaration and last-used time are volatile, so they can be reassigned
 * with the change visible to other threads.
 */
package com.welrira.net.protocol.objects;

import com.welrira.model.storage.BagHolder;
import com.welrira.model.storage.PropertyBag;
import com.welrira.model.storage.PropertyBag.PropertyBagProvider;
import com.welrira.utils.GeoUtils;
import java.util.UUID;

public final class StoredDeclaration implements PropertyBagProvider {

   /**
    * The UUID is kept as a string in the bag and never changes after construction.
    */
   public final UUID uuid;
   public volatile RouteRequest declaration;
   public volatile String name;
   public volatile long lastUsed;
   public final boolean webtrip;

   /**
    * UUID.fromString throws IllegalArgumentException when the stored "uuid" string is malformed,
    * so a bad entry fails on load.
    */
   private StoredDeclaration(PropertyBag bag) {
      this.uuid = UUID.fromString(bag.getString("uuid"));
      this.declaration = new RouteRequest(bag.getBag("decl"));
      this.name = bag.getString("name");
      this.lastUsed = bag.getLong("last.used");
      this.webtrip = bag.getBoolean("webtrip");
   }

   /**
    * The declaration is required and a null one throws NullPointerException; the name may be null.
    * lastUsed starts at System.currentTimeMillis().
    */
   public StoredDeclaration(String name, RouteRequest declaration, boolean webtrip) {
      if (declaration == null)
         throw new NullPointerException();
      this.uuid = UUID.randomUUID();
      this.declaration = declaration;
      this.name = name;
      this.lastUsed = System.currentTimeMillis();
      this.webtrip = webtrip;
   }

   @Override
   public final PropertyBag toBag() {
      PropertyBag bag = new PropertyBag();
      bag.putObject("uuid", this.uuid.toString());
      bag.putBag("decl", this.declaration);
      bag.putObject("name", this.name);
      bag.putLong("last.used", this.lastUsed);
      bag.putBoolean("webtrip", this.webtrip);
      return bag;
   }

   /**
    * A null input gives null, not an empty array. Null elements stay null slots, because
    * fromStorage returns null for them.
    */
   public static StoredDeclaration[] fromStorageArray(PropertyBag[] bags) {
      StoredDeclaration[] array = null;
      if (bags != null) {
         array = new StoredDeclaration[bags.length];
         for (int x = 0; x < array.length; x++)
            array[x] = fromStorage(bags[x]);
      }
      return array;
   }

   public static StoredDeclaration fromStorage(BagHolder holder) {
      return holder != null ? new StoredDeclaration(holder.getBag()) : null;
   }

    @Override
    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if ((object == null) || !(object instanceof StoredDeclaration)) {
            return false;
        }

        StoredDeclaration sd = (StoredDeclaration) object;
        // lastUsed is part of equality, so two copies of the same entry stop being equal once one
        // is touched. declaration is called without a null check.
        if (uuid.equals(sd.uuid) &&
            webtrip == sd.webtrip &&
            lastUsed == sd.lastUsed &&
            GeoUtils.equalsNullSafe(name, sd.name) &&
            declaration.equals(sd.declaration)        ) {
            return true;
        }
        return false;
    }

   @Override
   public final String toString() {
      // lastUsed is printed under the label "lastTouched".
      return "uuid: " + this.uuid + ", webtrip: " + this.webtrip + ", lastTouched: " + this.lastUsed + ", name: " + this.name +
      	", declaration: " + this.declaration;
   }
}

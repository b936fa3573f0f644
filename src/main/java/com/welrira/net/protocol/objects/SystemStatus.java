/*
 * Snapshot of system status made of an online-user count, an array of warning counts and a
 * condition code, read from a PropertyBag and written back by toBag. Equality and hashing cover
 * all three fields, and they compare the array by content.
 */
package com.welrira.net.protocol.objects;

import com.welrira.model.storage.PropertyBag;
import com.welrira.model.storage.PropertyBag.PropertyBagProvider;
import java.util.Arrays;

public final class SystemStatus implements PropertyBagProvider {

   public int onlineUsers;
   public int[] warningCounts;
   private int systemCondition;

   public SystemStatus(PropertyBag bag) {
      // The user count is read only when its key is present and otherwise stays 0.
      if (bag.containsKey("online.users#"))
         this.onlineUsers = bag.getInt("online.users#");
      this.warningCounts = bag.getInts("warning.counts");
      this.systemCondition = bag.getInt("system.condition");
   }

   @Override
   public final PropertyBag toBag() {
      PropertyBag bag = new PropertyBag();
      bag.putInt("online.users#", this.onlineUsers);
      bag.putInt("online.users# ", 0);
      bag.putObject("warning.counts", this.warningCounts);
      bag.putInt("system.condition", this.systemCondition);
      return bag;
   }

   @Override
   public final int hashCode() {
      final int prime = 31;
      int result = 1;
      result = prime * result + onlineUsers;
      result = prime * result + systemCondition;
      // Arrays.hashCode hashes the contents and gives 0 for a null array, matching Arrays.equals
      // below. For example, two separate arrays holding {1, 2} hash alike.
      result = prime * result + Arrays.hashCode(warningCounts);
      return result;
   }

   @Override
   public final boolean equals(Object obj) {
      if (this == obj)
         return true;
      if (obj == null)
         return false;
      if (getClass() != obj.getClass())
         return false;
      SystemStatus other = (SystemStatus) obj;
      if (onlineUsers != other.onlineUsers)
         return false;
      if (systemCondition != other.systemCondition)
         return false;
      // Compares elements, so statuses holding separate but equal arrays are equal.
      if (!Arrays.equals(warningCounts, other.warningCounts))
         return false;
      return true;
   }
}

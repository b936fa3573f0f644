/*
 * Named group of StatsEntry items with a description, read from a PropertyBag and written back by
 * toBag under the same keys.
 */
package com.welrira.net.protocol.objects;

import com.welrira.model.storage.BagHolder;
import com.welrira.model.storage.PropertyBag;
import com.welrira.model.storage.PropertyBag.PropertyBagProvider;

public final class EntryGroup implements PropertyBagProvider {

   public final String name;
   public final StatsEntry[] entries;
   public final String description;

   public EntryGroup(PropertyBag bag) {
      this.name = bag.getString("name");
      this.entries = parseEntries(bag.getBags("entries"));
      this.description = bag.getString("description");
   }

   /**
    * Keeps the length and order of the stored bags; a null element becomes a null slot instead of
    * failing, so readers of entries must expect nulls. The bags array itself must be non-null,
    * since its length is read first.
    */
   private static StatsEntry[] parseEntries(PropertyBag[] bags) {
      StatsEntry[] entries = new StatsEntry[bags.length];
      for (int x = 0; x < bags.length; x++) {
         BagHolder holder = bags[x];
         entries[x] = holder != null ? new StatsEntry(holder.getBag()) : null;
      }
      return entries;
   }

   @Override
   public final PropertyBag toBag() {
      PropertyBag bag = new PropertyBag();
      bag.putObject("name", this.name);
      bag.putBags("entries", this.entries);
      bag.putObject("description", this.description);
      return bag;
   }
}

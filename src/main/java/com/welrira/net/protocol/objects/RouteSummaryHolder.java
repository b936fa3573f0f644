/*
 * A HashedObject whose parseObject reads its bag as a CategoryList through
 * CategoryList.fromStorage. The constructor is private, and fromStorage wraps a BagHolder's bag
 * and returns null for a null holder.
 */
package com.welrira.net.protocol.objects;

import com.welrira.datamodel.maps.compact.CategoryList;
import com.welrira.model.storage.BagHolder;
import com.welrira.model.storage.PropertyBag;

public final class RouteSummaryHolder extends HashedObject {
   protected final PropertyBag.PropertyBagProvider parseObject(PropertyBag bag) {
      return CategoryList.fromStorage(bag);
   }

   public static RouteSummaryHolder fromStorage(BagHolder holder) {
      return holder != null ? new RouteSummaryHolder(holder.getBag()) : null;
   }

   private RouteSummaryHolder(PropertyBag bag) {
      super(bag);
   }
}

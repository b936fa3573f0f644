/*
 * A HashedObject whose parseObject turns the stored bag into an HtmlContent. fromStorage builds
 * one from a BagHolder's bag and returns null for a null holder.
 */
package com.welrira.net.protocol.objects;

import com.welrira.model.storage.BagHolder;
import com.welrira.model.storage.PropertyBag;

public final class HtmlContentHolder extends HashedObject {
   protected final PropertyBag.PropertyBagProvider parseObject(PropertyBag bag) {
      return new HtmlContent(bag);
   }

   public static HtmlContentHolder fromStorage(BagHolder holder) {
      return holder != null ? new HtmlContentHolder(holder.getBag()) : null;
   }

   private HtmlContentHolder(PropertyBag bag) {
      super(bag);
   }
}

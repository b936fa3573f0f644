/*
 * HashedObject whose parsed payload is a SystemStatus, built directly from a PropertyBag.
 */
package com.welrira.net.protocol.objects;

import com.welrira.model.storage.PropertyBag;
import com.welrira.model.storage.PropertyBag.PropertyBagProvider;

public final class SystemStatusRef extends HashedObject {

   /**
    * Turns a bag into a new SystemStatus.
    */
   @Override
   protected final PropertyBagProvider parseObject(PropertyBag bag) {
      return new SystemStatus(bag);
   }

   public SystemStatusRef(PropertyBag bag) {
      super(bag);
   }
}

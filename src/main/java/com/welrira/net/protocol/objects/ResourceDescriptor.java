/*
 * Write-only descriptor of a resource made of a type, a ContentHash and an optional code name,
 * which toBag serializes. Type and hash are required at construction.
 */
package com.welrira.net.protocol.objects;

import com.welrira.model.storage.PropertyBag;
import com.welrira.model.storage.PropertyBag.PropertyBagProvider;

public final class ResourceDescriptor implements PropertyBagProvider {

   @Deprecated
   private final String type;
   private final ContentHash hash;
   private final String resourceCodeName;

   /**
    * Throws NullPointerException if type or hash is null; resourceCodeName may be null.
    */
   public ResourceDescriptor(String type, ContentHash hash, String resourceCodeName) {
      if (type == null || hash == null)
         throw new NullPointerException();
      this.type = type;
      this.hash = hash;
      this.resourceCodeName = resourceCodeName;
   }

   @Override
   public final PropertyBag toBag() {
      PropertyBag bag = new PropertyBag();
      // Still written under "type" even though the field is marked deprecated.
      bag.putObject("type", this.type);
      bag.putObject("hash", this.hash);
      bag.putObject("resource.code.name", this.resourceCodeName);
      return new PropertyBag(bag);
   }
}

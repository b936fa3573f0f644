/*
 * Fixed-size collection of StoredDeclaration entries, held by the FixedArrayCollection base and
 * stored under a single list key in a PropertyBag.
 */
package com.welrira.net.protocol.objects;

import com.welrira.model.storage.BagHolder;
import com.welrira.model.storage.PropertyBag;
import com.welrira.utils.FixedArrayCollection;

public final class StoredDeclarationList extends FixedArrayCollection<StoredDeclaration> {

   /**
    * Starts empty with a zero-length array.
    */
   public StoredDeclarationList() {
      this(new StoredDeclaration[0]);
   }

   public StoredDeclarationList(StoredDeclaration[] items) {
      super(items);
   }

   public StoredDeclarationList(PropertyBag bag) {
      // The stored bags are turned into entries through StoredDeclaration.fromStorageArray.
      this(StoredDeclaration.fromStorageArray(bag.getBags("stored.declaration.data.list")));
   }

   public static StoredDeclarationList fromStorage(BagHolder holder) {
      return holder != null ? new StoredDeclarationList(holder.getBag()) : null;
   }

   @Override
   public final PropertyBag toBag() {
      // Writes the items into a fresh bag under the key the bag constructor reads.
      return writeItems(new PropertyBag(), "stored.declaration.data.list");
   }
}

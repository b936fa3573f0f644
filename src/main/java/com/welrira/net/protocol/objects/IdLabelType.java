/*
 * Mutable id, label and type triple that can be built directly or from a PropertyBag, and written
 * back by toBag.
 */
package com.welrira.net.protocol.objects;

import com.welrira.model.storage.PropertyBag;
import com.welrira.model.storage.PropertyBag.PropertyBagProvider;

public final class IdLabelType implements PropertyBagProvider {
   /**
    * Boxed, so the public constructor accepts a null id; toBag writes it with putObject rather
    * than a long-specific put.
    */
   public Long id;
   public String label;
   public int type;
    
   /**
    * Stores the values as given with no validation.
    */
   public IdLabelType(Long id, String label, int type) {
      this.id = id;
      this.label = label;
      this.type = type;
   }
   
   public IdLabelType(PropertyBag bag) {
      this.id = bag.getLong("id");
      this.label = bag.getString("label");
      this.type = bag.getInt("type");
      this.type = bag.getInt("type");
   }
   
   @Override
   public final PropertyBag toBag() {
      PropertyBag bag = new PropertyBag();
      bag.putObject("id", this.id);
      bag.putObject("label", this.label);
      bag.putInt("type", this.type);
      return bag;
   }
}

/*
 * Mutable pairing of a PurchaseProduct service with a label, read from a PropertyBag and written
 * back by toBag. Equality compares the label and the service.
 */
package com.welrira.net.protocol.objects;

import com.welrira.model.storage.PropertyBag;
import com.welrira.model.storage.PropertyBag.PropertyBagProvider;

public final class ServiceLabel implements PropertyBagProvider {

   public PurchaseProduct service;
   public String label;

   private ServiceLabel(PurchaseProduct service, String label) {
      this.service = service;
      this.label = label;
   }

   /**
    * The nested "service" bag is decoded by PurchaseProduct.fromStorage.
    */
   public ServiceLabel(PropertyBag bag) {
      this(PurchaseProduct.fromStorage(bag.getBag("service")), bag.getString("label"));
   }

   @Override
   public final PropertyBag toBag() {
      PropertyBag bag = new PropertyBag();
      bag.putObject("label", this.label);
      bag.putBag("service", this.service);
      return bag;
   }
   
   @Override
   public final boolean equals(Object object) {
	   if (object == this) {
		   return true;
	   }
	   
	   // For any other type this falls back to Object identity, which is false here because the
	   // same-reference case already returned.
	   if (!(object instanceof ServiceLabel)) {
		   return super.equals(object);
	   } else {
		   ServiceLabel other = (ServiceLabel)object;
		   // The label is compared null-safely, but service is called without a check, so it must
		   // be non-null on this instance.
		   return (this.label == null ? other.label == null : this.label.equals(other.label))
				   && this.service.equals(other.service);
	   }
	   
   }
}

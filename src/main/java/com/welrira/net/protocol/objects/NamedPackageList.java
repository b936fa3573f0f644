/*
 * Named, fixed-size collection of PurchaseProduct packages, held by the FixedArrayCollection base
 * and read from the "packages" list of a PropertyBag.
 */
package com.welrira.net.protocol.objects;

import com.welrira.model.storage.PropertyBag;
import com.welrira.utils.FixedArrayCollection;

public final class NamedPackageList extends FixedArrayCollection<PurchaseProduct> {

	public final String name;

	private NamedPackageList(String name, PurchaseProduct[] packages) {
		super(packages);
		this.name = name;
	}

	public NamedPackageList(PropertyBag bag) {
      this(bag.getString("name"), parsePackages(bag.getBags("packages")));
   }

	/**
	 * Each element must be non-null, since each one goes straight to the PurchaseProduct
	 * constructor.
	 */
	private static PurchaseProduct[] parsePackages(PropertyBag[] bags) {
		int length = bags.length;
		PurchaseProduct[] packages = new PurchaseProduct[length];
		for (int x = 0; x < length; x++)
			packages[x] = new PurchaseProduct(bags[x]);
		return packages;
	}

   @Override
   public final PropertyBag toBag() {
      PropertyBag bag = new PropertyBag();
      bag.putObject("name", this.name);
      return writeItems(bag, "packages");
   }

   /**
    * Prints the name, then "=", then the base collection's own text, for example "basic=" followed
    * by its items.
    */
   @Override
   public final String toString() {
      return this.name + "=" + super.toString();
   }
}

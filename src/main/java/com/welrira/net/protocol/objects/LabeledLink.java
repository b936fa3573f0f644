/*
 * Immutable label and URL pair, read from and written to a PropertyBag under the same keys.
 */
package com.welrira.net.protocol.objects;

import com.welrira.model.storage.PropertyBag;
import com.welrira.model.storage.PropertyBag.PropertyBagProvider;

public final class LabeledLink implements PropertyBagProvider {

	public final String label;
	public final String url;

   /**
    * No checks, so either value may be null.
    */
   private LabeledLink(String label, String url) {
	   this.label = label;
      this.url = url;
   }

   public LabeledLink(PropertyBag bag) {
      this(bag.getString("label"), bag.getString("url"));
   }

   @Override
   public final PropertyBag toBag() {
      PropertyBag bag = new PropertyBag();
		bag.putObject("label", this.label);
      bag.putObject("url", this.url);
      return bag;
   }
}

/*
 * Wraps one HTML string that round-trips through a PropertyBag under "html". EMPTY is a shared
 * instance holding the empty string, and because the other constructor is private, all other
 * instances come from a bag.
 */
package com.welrira.net.protocol.objects;

import com.welrira.model.storage.PropertyBag;

public final class HtmlContent implements PropertyBag.PropertyBagProvider {
   public static final HtmlContent EMPTY = new HtmlContent("");
   public final String html;

   private HtmlContent(String html) {
      super();
      this.html = html;
   }

   public HtmlContent(PropertyBag bag) {
      super();
      this.html = bag.getString("html");
   }

   public final PropertyBag toBag() {
      PropertyBag bag = new PropertyBag();
      bag.putObject("html", this.html);
      return bag;
   }
}

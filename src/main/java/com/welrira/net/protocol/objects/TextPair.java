/*
 * Immutable pair of a main text and an optional additional text, with value equality, stored in a
 * PropertyBag.
 */
package com.welrira.net.protocol.objects;

import com.welrira.model.storage.BagHolder;
import com.welrira.model.storage.PropertyBag;
import com.welrira.model.storage.PropertyBag.PropertyBagProvider;

public final class TextPair implements PropertyBagProvider {

	public final String mainText;
	public final String additionalText;

   /**
    * The public path requires mainText and throws NullPointerException when it is null;
    * additionalText may be null.
    */
   public TextPair(String mainText, String additionalText) {
      if (mainText == null)
      {
         throw new NullPointerException("mainText cannot be null");
      }
      this.mainText = mainText;
      this.additionalText = additionalText;
   }

   /**
    * No null check on this path, so a pair loaded from storage can hold a null mainText; equals
    * and hashCode handle that case.
    */
   private TextPair(PropertyBag bag) {
      this.mainText = bag.getString("main.text");
      this.additionalText = bag.getString("additional.text");
   }

   @Override
   public final PropertyBag toBag() {
      PropertyBag bag = new PropertyBag();
      bag.putObject("main.text", this.mainText);
      bag.putObject("additional.text", this.additionalText);
      return bag;
   }


    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TextPair other = (TextPair) o;
        return (mainText != null ? mainText.equals(other.mainText) : other.mainText == null) &&
               (additionalText != null ? additionalText.equals(other.additionalText) : other.additionalText == null);
    }

    @Override
    public final int hashCode() {
        // For example, ("a", null) hashes to 31 * 97 = 3007, because "a".hashCode() is 97 and the
        // null part adds 0.
        int result = (mainText != null ? mainText.hashCode() : 0);
        result = 31 * result + (additionalText != null ? additionalText.hashCode() : 0);
        return result;
    }

   /**
    * A null holder yields null.
    */
   public static TextPair fromStorage(BagHolder holder) {
      return holder != null ? new TextPair(holder.getBag()) : null;
   }
}

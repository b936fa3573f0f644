/*
 * Immutable named graph value with a description, a normalized float and a message for when there
 * is no value, stored in a PropertyBag. Value equality and hashing cover all four fields.
 */
package com.welrira.net.protocol.objects;

import com.welrira.model.storage.PropertyBag;
import com.welrira.model.storage.PropertyBag.PropertyBagProvider;

public final class GraphValue implements PropertyBagProvider {

   public final String name;
   public final String description;
   public final float normalizedValue;
   public final String noValueMessage;

   public GraphValue(PropertyBag bag) {
      this.name = bag.getString("name");
      this.description = bag.getString("description");
      this.normalizedValue = bag.getFloat("normalized.value");
      this.noValueMessage = bag.getString("no.value.message");
   }

   @Override
   public final PropertyBag toBag() {
      PropertyBag bag = new PropertyBag();
      bag.putObject("name", this.name);
      bag.putObject("description", this.description);
      bag.putFloat("normalized.value", this.normalizedValue);
      bag.putObject("no.value.message", this.noValueMessage);
      return bag;
   }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        GraphValue other = (GraphValue) o;

        // Float.compare counts two NaNs as equal and tells +0.0f apart from -0.0f, unlike the ==
        // operator.
        return Float.compare(other.normalizedValue, normalizedValue) == 0 &&
               (name != null ? name.equals(other.name) : other.name == null) &&
               (description != null ? description.equals(other.description) : other.description == null) &&
               (noValueMessage != null ? noValueMessage.equals(other.noValueMessage) : other.noValueMessage == null);
    }

   @Override
   public final int hashCode() {
      int result = (name != null ? name.hashCode() : 0);
      result = 31 * result + (description != null ? description.hashCode() : 0);
      // Since -0.0f == +0.0f holds, both zeros add 0 here; that stays valid because equal objects
      // still share a hash. floatToIntBits maps every NaN to a single pattern, matching
      // Float.compare.
      result = 31 * result + (normalizedValue != +0.0f ? Float.floatToIntBits(normalizedValue) : 0);
      result = 31 * result + (noValueMessage != null ? noValueMessage.hashCode() : 0);
      return result;
   }
}

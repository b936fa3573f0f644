/*
 * Read-only period summary decoded from a PropertyBag: a summary pair, the active period pair, an
 * array of previous period pairs, and hint and disclaimer strings. The bag constructor is the only
 * constructor, and toBag writes the same keys back. equals and hashCode both cover all five
 * fields, with null treated as a value of its own.
 */
package com.welrira.net.protocol.objects;

import com.welrira.model.storage.PropertyBag;

import java.util.Arrays;

public final class PeriodsInfo implements PropertyBag.PropertyBagProvider {
   public final TextPair summary;
   public final TextPair activePeriod;
   public final TextPair[] previousPeriods;
   public final String hint;
   public final String disclaimer;

   public PeriodsInfo(PropertyBag bag) {
      super();
      this.summary = TextPair.fromStorage(bag.getBag("summary"));
      this.activePeriod = TextPair.fromStorage(bag.getBag("active.period"));
      // The previous periods array is dereferenced without a null check, so the bag is expected to
      // contain that key; entries are converted in order, keeping their positions.
      PropertyBag[] previousPeriodsPropertyBags = bag.getBags("previous.periods");
      this.previousPeriods = new TextPair[previousPeriodsPropertyBags.length];

      for(int i = 0; i < this.previousPeriods.length; ++i) {
         this.previousPeriods[i] = TextPair.fromStorage(previousPeriodsPropertyBags[i]);
      }

      this.hint = bag.getString("hint");
      this.disclaimer = bag.getString("disclaimer");
   }

   public final PropertyBag toBag() {
      PropertyBag bag = new PropertyBag();
      // Hint and disclaimer are passed to putObject even when null, whereas the two pairs below
      // are written only when present.
      bag.putObject("hint", this.hint);
      bag.putBags("previous.periods", this.previousPeriods);
      bag.putObject("disclaimer", this.disclaimer);
      if (null != this.activePeriod) {
         bag.putBag("active.period", this.activePeriod);
      }

      if (null != this.summary) {
         bag.putBag("summary", this.summary);
      }

      return bag;
   }

   public final boolean equals(Object o) {
      if (this == o) {
         return true;
      } else if (o != null && this.getClass() == o.getClass()) {
         PeriodsInfo that = (PeriodsInfo)o;
         if (this.summary != null) {
            if (!this.summary.equals(that.summary)) {
               return false;
            }
         } else if (that.summary != null) {
            return false;
         }

         if (this.activePeriod != null) {
            if (!this.activePeriod.equals(that.activePeriod)) {
               return false;
            }
         } else if (that.activePeriod != null) {
            return false;
         }

         // Arrays.equals compares element by element in order, so the same periods in a different
         // order are unequal.
         if (!Arrays.equals(this.previousPeriods, that.previousPeriods)) {
            return false;
         } else {
            if (this.hint != null) {
               if (!this.hint.equals(that.hint)) {
                  return false;
               }
            } else if (that.hint != null) {
               return false;
            }

            if (this.disclaimer != null) {
               if (!this.disclaimer.equals(that.disclaimer)) {
                  return false;
               }
            } else if (that.disclaimer != null) {
               return false;
            }

            return true;
         }
      } else {
         return false;
      }
   }

   public final int hashCode() {
      // Fields are combined with the usual 31 multiplier, null counting as 0, over the same fields
      // equals compares. With every field null and no previous periods the running result is 0, 0,
      // 1 (Arrays.hashCode of an empty array), 31 and finally 961.
      int result = null != this.summary ? this.summary.hashCode() : 0;
      result = 31 * result + (null != this.activePeriod ? this.activePeriod.hashCode() : 0);
      result = 31 * result + Arrays.hashCode(this.previousPeriods);
      result = 31 * result + (null != this.hint ? this.hint.hashCode() : 0);
      result = 31 * result + (null != this.disclaimer ? this.disclaimer.hashCode() : 0);
      return result;
   }
}

/*
 * Holds a fixed array of warnings. The bag constructor parses each sub-bag under "warnings" into a
 * Warning in order, and toBag writes the items back under that same key.
 */
package com.welrira.net.protocol.objects;

import com.welrira.model.storage.PropertyBag;
import com.welrira.utils.FixedArrayCollection;

public final class WarningList extends FixedArrayCollection<Warning> {

  public WarningList(Warning[] content) {
    super(content);
  }

  public WarningList(PropertyBag objectBag) {
    this(parseWarnings(objectBag.getBags("warnings")));
  }
  
  /**
   * The result is the same length and order as the input array; an empty array gives an empty
   * list.
   */
  private static Warning[] parseWarnings(PropertyBag[] bags) {
    Warning[] array = new Warning[bags.length];
    for (int i = 0; i < array.length; i++)
      array[i] = new Warning(bags[i]);
    return array;
  }
  
  @Override
  public PropertyBag toBag() {
    return this.writeItems(new PropertyBag(), "warnings");
  }

}

/*
 * Holds a fixed array of warning types that is parsed from the "warning.types" sub-bags and
 * written back under that same key. It also offers a linear lookup by type id. EMPTY is a shared
 * instance with no elements.
 */
package com.welrira.net.protocol.objects;

import com.welrira.model.storage.BagHolder;
import com.welrira.model.storage.PropertyBag;
import com.welrira.utils.FixedArrayCollection;

import java.util.Iterator;

public final class WarningTypeList extends FixedArrayCollection<WarningType> {
  /**
   * A zero-length list shared by every user that needs an empty instance.
   */
  public static final WarningTypeList EMPTY = new WarningTypeList();
  
  private WarningTypeList(WarningType[] warningTypes) {
    super(warningTypes);
  }
  
  private WarningTypeList() {
    this(new WarningType[0]);
  }

  public WarningTypeList(PropertyBag bag) {
    this(parseTypes(bag.getBags("warning.types")));
  }
  
  /**
   * A null holder gives null rather than an empty list, so callers must check for it.
   */
  public static WarningTypeList fromStorage(BagHolder holder) {
    return holder != null ? new WarningTypeList(holder.getBag()) : null;
  }

  private static WarningType[] parseTypes(PropertyBag[] bags) {
    WarningType[] array = new WarningType[bags.length];
    for (int i = 0; i < array.length; i++)
      array[i] = new WarningType(bags[i]);
    return array;
  }

  @Override
  public PropertyBag toBag() {
    return this.writeItems(new PropertyBag(), "warning.types");
  }

  /**
   * Returns: Found warning type or null
   */
  public WarningType findById(int warningId) {
    WarningType warningType = null;
    for (Iterator<WarningType> iterator = this.iterator(); iterator.hasNext(); ) {
      WarningType type = iterator.next();
      if (type.typeId == warningId) {
        warningType = type;
        break;
      }
    }
    return warningType;
  }
}

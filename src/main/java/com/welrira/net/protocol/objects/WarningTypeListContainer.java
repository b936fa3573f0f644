package com.welrira.net.protocol.objects;

import com.welrira.model.storage.BagHolder;
import com.welrira.model.storage.PropertyBag;
import com.welrira.model.storage.PropertyBag.PropertyBagProvider;

/**
 * Contains warning type list, and hash as loaded from/saved to storage.
 */
public final class WarningTypeListContainer extends HashedObject {

  /**
   * Stored bags are parsed as a WarningTypeList by the HashedObject superclass.
   */
  @Override
  protected final PropertyBagProvider parseObject(PropertyBag bag) {
    return new WarningTypeList(bag);
  }
  
  private WarningTypeListContainer(PropertyBag bag) {
    super(bag);
  }

  /**
   * Used to unpack information written to storage.
   * @param bag Holder of the stored bag, may be null.
   * @return Unpacked object, or null.
   */
  public static WarningTypeListContainer fromStorage(BagHolder bag) {
    // A null holder gives null instead of an empty container.
    return bag != null ? new WarningTypeListContainer(bag.getBag()) : null;
  }

}

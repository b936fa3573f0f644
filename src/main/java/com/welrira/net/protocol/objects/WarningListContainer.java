package com.welrira.net.protocol.objects;

import com.welrira.model.storage.BagHolder;
import com.welrira.model.storage.PropertyBag;
import com.welrira.model.storage.PropertyBag.PropertyBagProvider;

/**
 * Contains warning list, and hash as loaded from/saved to storage.
 */
public final class WarningListContainer extends HashedObject {

  /**
   * Tells HashedObject how to rebuild the wrapped object: the stored bag is parsed as a
   * WarningList.
   */
  @Override
  protected final PropertyBagProvider parseObject(PropertyBag bag) {
    return new WarningList(bag);
  }

  private WarningListContainer(WarningList warnings) {
    super(warnings);
  }
  
  private WarningListContainer(PropertyBag bag) {
    super(bag);
  }

  /**
   * Wraps a warning list.
   * @param list Warning list.
   * @return Wrapping object.
   */
  public static WarningListContainer wrapList(WarningList list) {
    return new WarningListContainer(list);
  }

  /**
   * Used to unpack information written to storage.
   * @param bag Holder of the stored bag, may be null.
   * @return Unpacked object, or null.
   */
  public static WarningListContainer fromStorage(BagHolder bag) {
    // A null holder gives null rather than an empty container, so callers must check the result.
    return bag != null ? new WarningListContainer(bag.getBag()) : null;
  }
  
}

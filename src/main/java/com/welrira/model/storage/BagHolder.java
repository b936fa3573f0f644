/*
 * Gives access to a PropertyBag; PropertyBag itself implements it by returning itself.
 */
package com.welrira.model.storage;

public interface BagHolder {
   PropertyBag getBag();
}

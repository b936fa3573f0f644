/*
 * Hashed wrapper whose parseObject turns the stored bag into a PaymentsAndOperators. fromStorage
 * returns null for a null bag and otherwise passes the bag to the HashedObject constructor.
 */
package com.welrira.net.protocol.objects;

import com.welrira.model.storage.PropertyBag;
import com.welrira.model.storage.PropertyBag.PropertyBagProvider;

public final class PaymentsAndOperatorsObject extends HashedObject {
    @Override
    protected PropertyBagProvider parseObject(PropertyBag bag) {
        return new PaymentsAndOperators(bag);
    }

    private PaymentsAndOperatorsObject(final PropertyBag bag) {
        super(bag);
    }

    public static PaymentsAndOperatorsObject fromStorage(PropertyBag bag) {
        return bag == null ? null : new PaymentsAndOperatorsObject(bag);
    }
}

/*
 * Holds a code string and a numeric id read from a property bag, and writes them back under the
 * same "code" and "id" keys.
 */
package com.welrira.net.protocol.objects;

import com.welrira.model.storage.BagHolder;
import com.welrira.model.storage.PropertyBag;
import com.welrira.model.storage.PropertyBag.PropertyBagProvider;

public final class CodeWithId implements PropertyBagProvider {
    private final String code;
    private final Long numericId;

    private CodeWithId(PropertyBag bag) {
        code = bag.getString("code");
        numericId = bag.getLong("id");
    }

    /**
     * Returns null for a null holder, so callers must handle a missing object; otherwise the
     * holder's bag is parsed.
     */
    public static CodeWithId from(BagHolder src) {
        return src != null ? new CodeWithId(src.getBag()) : null;
    }

    @Override
    public PropertyBag toBag() {
        final PropertyBag bag = new PropertyBag();
        bag.putObject("id", numericId);
        bag.putObject("code", code);
        return bag;
    }
}

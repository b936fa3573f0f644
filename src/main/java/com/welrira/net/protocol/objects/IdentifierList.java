/*
 * Fixed-size collection of Identifier objects, stored as a bag array under the key "identifiers"
 * and rebuilt from that same key.
 */
package com.welrira.net.protocol.objects;

import com.welrira.model.storage.BagHolder;
import com.welrira.model.storage.PropertyBag;
import com.welrira.utils.FixedArrayCollection;

public final class IdentifierList extends FixedArrayCollection<Identifier> {
    /**
     * Shared zero-length list for callers that need a non-null empty value.
     */
    public static IdentifierList EMPTY = new IdentifierList();

    private IdentifierList() {
        this(new Identifier[0]);
    }

    public IdentifierList(Identifier[] elements) {
        super(elements);
    }

    private IdentifierList(PropertyBag bag) {
        this(Identifier.fromStorageArray(bag.getBags("identifiers")));
    }

    @Override
    public final PropertyBag toBag() {
        return writeItems(new PropertyBag(), "identifiers");
    }

    /**
     * A null holder returns null, not EMPTY.
     */
    public static IdentifierList fromStorage(BagHolder bag) {
        return bag != null ? new IdentifierList(bag.getBag()) : null;
    }
}

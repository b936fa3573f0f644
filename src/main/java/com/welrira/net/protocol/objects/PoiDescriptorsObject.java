/*
 * Hashed wrapper that parses its stored bag into PoiDescriptors through parseObject. from returns
 * null for a null holder and otherwise hands the holder's bag to the HashedObject constructor.
 */
package com.welrira.net.protocol.objects;

import com.welrira.model.storage.BagHolder;
import com.welrira.model.storage.PropertyBag;
import com.welrira.model.storage.PropertyBag.PropertyBagProvider;

public final class PoiDescriptorsObject extends HashedObject {
    @Override
    protected PropertyBagProvider parseObject(PropertyBag bag) {
        return new PoiDescriptors(bag);
    }

    private PoiDescriptorsObject(PropertyBag bag) {
        super(bag);
    }

    public static PoiDescriptorsObject from(BagHolder src) {
        return src != null ? new PoiDescriptorsObject(src.getBag()) : null;
    }
}

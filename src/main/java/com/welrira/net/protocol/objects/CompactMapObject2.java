package com.welrira.net.protocol.objects;

import com.welrira.datamodel.maps.compact.FsDictionary;
import com.welrira.model.storage.BagHolder;
import com.welrira.model.storage.PropertyBag;
import com.welrira.model.storage.PropertyBag.PropertyBagProvider;

/**
 * Hashed object whose payload parses as an FsDictionary.
 */
public final class CompactMapObject2 extends HashedObject {
    
    @Override
    protected final PropertyBagProvider parseObject(PropertyBag bag) {
        return new FsDictionary(bag);
    }
    
    private CompactMapObject2(PropertyBag source) {
        super(source);
    }

    /**
     * Null holder yields null; the constructor is private, so this is the only way in.
     */
    public static CompactMapObject2 fromStorage(final BagHolder holder) {
        return holder != null ? new CompactMapObject2(holder.getBag()) : null;
    }

}

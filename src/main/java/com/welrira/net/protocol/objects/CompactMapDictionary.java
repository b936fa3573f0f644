/*
 * Connects stored bags to FsDictionary. fromStorage unwraps a BagHolder, the private constructor
 * passes the bag up to HashedObject, and parseObject builds the FsDictionary payload from a bag.
 */
package com.welrira.net.protocol.objects;

import com.welrira.datamodel.maps.compact.FsDictionary;
import com.welrira.model.storage.BagHolder;
import com.welrira.model.storage.PropertyBag;
import com.welrira.model.storage.PropertyBag.PropertyBagProvider;

/**
 * Hashed object whose payload parses as an FsDictionary.
 */
public final class CompactMapDictionary extends HashedObject {
    
    @Override
    protected final PropertyBagProvider parseObject(PropertyBag bag) {
        // Builds a new FsDictionary on every call, and nothing is cached at this level.
        return new FsDictionary(bag);
    }
    
    private CompactMapDictionary(PropertyBag source) {
        super(source);
    }

    /**
     * Null holder yields null; the constructor is private, so this is the only way in.
     */
    public static CompactMapDictionary fromStorage(final BagHolder holder) {
        return holder != null ? new CompactMapDictionary(holder.getBag()) : null;
    }

}

/*
 * Wraps a stored bag as a HashedObject whose parseObject builds a VoiceList. Instances come only
 * from fromStorage, which takes a BagHolder and passes on its bag.
 */
package com.welrira.net.protocol.objects;

import com.welrira.model.storage.BagHolder;
import com.welrira.model.storage.PropertyBag;
import com.welrira.model.storage.PropertyBag.PropertyBagProvider;

public final class VoiceListHolder extends HashedObject {

    @Override
    protected final PropertyBagProvider parseObject(PropertyBag bag) {
        return new VoiceList(bag);
    }

    private VoiceListHolder(PropertyBag bag) {
        super(bag);
    }

    /**
     * A null holder gives a null response.
     */
    public static VoiceListHolder fromStorage(BagHolder holder) {
        return holder != null ? new VoiceListHolder(holder.getBag()) : null;
    }
}

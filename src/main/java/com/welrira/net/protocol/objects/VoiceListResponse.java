package com.welrira.net.protocol.objects;

import com.welrira.model.storage.BagHolder;
import com.welrira.model.storage.PropertyBag;
import com.welrira.model.storage.PropertyBag.PropertyBagProvider;

public final class VoiceListResponse extends HashedObject {

    @Override
    protected final PropertyBagProvider parseObject(PropertyBag bag) {
        return new VoiceList(bag);
    }

    private VoiceListResponse(PropertyBag bag) {
        super(bag);
    }

    /**
     * A null holder gives a null response.
     */
    public static VoiceListResponse fromStorage(BagHolder holder) {
        return holder != null ? new VoiceListResponse(holder.getBag()) : null;
    }
}

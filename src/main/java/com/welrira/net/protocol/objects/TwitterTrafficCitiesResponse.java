package com.welrira.net.protocol.objects;

import com.welrira.model.storage.PropertyBag;
import com.welrira.model.storage.PropertyBag.PropertyBagProvider;

public final class TwitterTrafficCitiesResponse extends HashedObject {

    @Override
    protected final PropertyBagProvider parseObject(PropertyBag bag) {
        return new TwitterTrafficCities(bag);
    }

    private TwitterTrafficCitiesResponse(PropertyBag bag) {
        super(bag);
    }

    /**
     * A null bag gives a null response rather than an empty one.
     */
    public static TwitterTrafficCitiesResponse fromStorage(PropertyBag bag) {
        return bag != null ? new TwitterTrafficCitiesResponse(bag) : null;
    }
}

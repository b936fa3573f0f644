/*
 * Wraps a stored bag as a HashedObject whose parseObject builds a TwitterTrafficCities from a bag.
 * The constructor is private, so instances come only from fromStorage.
 */
package com.welrira.net.protocol.objects;

import com.welrira.model.storage.PropertyBag;
import com.welrira.model.storage.PropertyBag.PropertyBagProvider;

public final class TwitterTrafficCitiesHolder extends HashedObject {

    @Override
    protected final PropertyBagProvider parseObject(PropertyBag bag) {
        return new TwitterTrafficCities(bag);
    }

    private TwitterTrafficCitiesHolder(PropertyBag bag) {
        super(bag);
    }

    /**
     * A null bag gives a null response rather than an empty one.
     */
    public static TwitterTrafficCitiesHolder fromStorage(PropertyBag bag) {
        return bag != null ? new TwitterTrafficCitiesHolder(bag) : null;
    }
}

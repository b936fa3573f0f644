/*
 * Storage wrapper that hands its bag to HashedObject and turns it into a ColorLevelList through
 * the parseObject override. The constructor is private, so fromStorage is the only way to create
 * one.
 */
package com.welrira.net.protocol.objects;

import com.welrira.datamodel.maps.compact.ColorLevelList;
import com.welrira.model.storage.BagHolder;
import com.welrira.model.storage.PropertyBag;
import com.welrira.model.storage.PropertyBag.PropertyBagProvider;

public final class ColorLevelListHolder extends HashedObject {

    /**
     * Uses the static factory ColorLevelList.fromHolder rather than a constructor.
     */
    @Override
    protected final PropertyBagProvider parseObject(PropertyBag bag) {
        return ColorLevelList.fromHolder(bag);
    }

    private ColorLevelListHolder(PropertyBag bag) {
        super(bag);
    }

    /**
     * Returns null for a null holder instead of failing, so callers must check the result.
     */
    public static ColorLevelListHolder fromStorage(BagHolder holder) {
        return holder != null ? new ColorLevelListHolder(holder.getBag()) : null;
    }
}

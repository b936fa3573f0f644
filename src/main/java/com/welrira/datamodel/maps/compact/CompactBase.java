/*
 * Base for index-backed LandmarkedItem views that dispatches visitors to the LandmarkedItem
 * overload.
 */
package com.welrira.datamodel.maps.compact;

import com.welrira.datamodel.maps.LandmarkedItem;
import com.welrira.datamodel.maps.Visitor;

abstract class CompactBase extends IndexedBase implements LandmarkedItem {
    CompactBase(int i) {
        super(i);
    }

    @Override
    public final void accept(Visitor v) {
        v.visit(this);
    }
}

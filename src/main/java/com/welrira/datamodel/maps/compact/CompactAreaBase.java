/*
 * Base for index-addressed area views: IndexedBase keeps the index, and accept hands this object
 * to the visitor.
 */
package com.welrira.datamodel.maps.compact;

import com.welrira.datamodel.maps.Segmented;
import com.welrira.datamodel.maps.Visitor;

abstract class CompactAreaBase extends IndexedBase implements Segmented {

    CompactAreaBase(int index) {
        super(index);
    }

    @Override
    public final void accept(Visitor visitor) {
        visitor.visit(this);
    }
}

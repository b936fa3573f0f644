/*
 * Base for index-addressed point views: IndexedBase keeps the index, and accept hands this object
 * to the visitor.
 */
package com.welrira.datamodel.maps.compact;

import com.welrira.datamodel.maps.Locatable;
import com.welrira.datamodel.maps.Visitor;

abstract class CompactPointBase extends IndexedBase implements Locatable {

    CompactPointBase(int index) {
        super(index);
    }

    @Override
    public final void accept(Visitor visitor) {
        visitor.visit(this);
    }
}

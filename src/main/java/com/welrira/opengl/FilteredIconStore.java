/*
 * Narrows the icon matches of IconKindMatcher: a match whose item is a LocationMirror is dropped
 * unless its id is in filter. Any other match passes through unchanged, and so does every match
 * while filter is null. create simply delegates to matchIcon, so both paths filter alike.
 */
package com.welrira.opengl;

import com.welrira.datamodel.geometry.LocatedItem;
import com.welrira.datamodel.geometry.items.LocationMirror;
import com.welrira.ui.graphics.icons.IconStoreKind;
import com.welrira.utils.IntSortedSet;

/** Icon store that drops mirrored locations whose id is not in the filter. */
public final class FilteredIconStore extends IconKindMatcher {
    FilteredIconStore(IconStoreKind kind) {
        super(kind);
    }

    /**
     * Null disables filtering; the constructor leaves it null and it is assigned from elsewhere in
     * the package.
     */
    IntSortedSet filter = null;

    @Override
    public final IconSpriteJob create(BufferedShape shape) {
        return matchIcon(shape);
    }

    @Override
    public final IconSpriteJob matchIcon(BufferedShape shape) {
        IconSpriteJob program = super.matchIcon(shape);
        if (program != null && this.filter != null) {
            LocatedItem object = program.item.getItem();
            if (object instanceof LocationMirror) {
                if (!this.filter.contains(((LocationMirror) object).id)) {
                    program = null;
                }
            }
        }
        return program;
    }
}

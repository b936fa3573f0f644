/*
 * Picks out icon sprite jobs whose item has one given icon kind; create delegates to matchIcon.
 */
package com.welrira.opengl;

import com.welrira.datamodel.geometry.RankedIconItem;
import com.welrira.ui.graphics.icons.IconStoreKind;

class IconKindMatcher extends RenderableCollection<RankedIconItem, IconSpriteJob> {
    final IconStoreKind kind;

    @Override
    public IconSpriteJob create(BufferedShape element) {
        return matchIcon(element);
    }

    IconKindMatcher(IconStoreKind kind) {
        this.kind = kind;
    }

    public IconSpriteJob matchIcon(BufferedShape element) {
        // Returns null both for shapes that are not icon sprite jobs and for icons of another
        // kind.
        return element instanceof IconSpriteJob && ((IconSpriteJob) element).item.getIconKind() == kind ? (IconSpriteJob) element : null;
    }
}

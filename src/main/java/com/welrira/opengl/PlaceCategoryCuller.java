/*
 * Route renderer over icon sprite jobs that passes every icon except place-category ones to the
 * base render, which is the opposite split to IconLayerRenderer.
 */
package com.welrira.opengl;

import com.welrira.ui.graphics.icons.IconStoreKind;

public final class PlaceCategoryCuller extends RouteRenderer {
    PlaceCategoryCuller() {
        super();
    }

    @Override
    protected final void render(BufferedShape element) {
        final IconSpriteJob item = (IconSpriteJob) element;
        if (item.item.getIconKind() != IconStoreKind.PLACE_CATEGORY)
            super.render(item);
    }

    @Override
    protected final Class<IconSpriteJob> getElementClass() {
        return IconSpriteJob.class;
    }
}

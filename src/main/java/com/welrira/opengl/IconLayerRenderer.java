/*
 * Collects icon sprite jobs, from route tiles or from a tile list, into a frustum grid and renders
 * them. Place-category icons go through the grid's rendering, and any other icon is only marked
 * active. Each rebuild sets the frustum filter, clears the initial bucket, gathers the sprites and
 * rebuckets them.
 */
package com.welrira.opengl;

import com.welrira.ui.graphics.icons.IconStoreKind;

import java.util.List;

public final class IconLayerRenderer extends FrustumGrid {
    IconLayerRenderer() {
        super(4, 4);
    }

    final void rebuildFromTree(PooledRouteList l, CameraFrustum f) {
        this.setFilter(f);
        // Cleared first so that sprites from the previous rebuild do not linger.
        this.initialBucket.clear();
        for (int i = 0, e = l.size; i < e; i++) {
            l.getItem(i).forEachOf(IconSpriteJob.class, this);
        }
        this.rebucket();
    }

    public final void rebuildFromList(List<TileBuffer> tiles, CameraFrustum f) {
        this.setFilter(f);
        this.initialBucket.clear();
        for (TileBuffer tile : tiles)
            tile.forEachOf(IconSpriteJob.class, this);
        this.rebucket();

    }

    @Override
    protected final void render(BufferedShape element) {
        IconSpriteJob element1 = (IconSpriteJob) element;
        if (element1.item.getIconKind() == IconStoreKind.PLACE_CATEGORY)
            super.render(element1);
        else
            element1.setActive(true);
    }

    @Override
    protected final boolean accepts(BufferedShape element) {
        return true;
    }

    @Override
    protected final void select(BufferedShape element) {
    }

}

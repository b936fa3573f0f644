/*
 * Feeds text labels to the frustum grid in three passes, for levels 2, 4 and 1. In each pass
 * accept keeps only labels whose genBuffer equals the current level. accepts rejects a label whose
 * text select has already recorded, so each text is kept once per pass. The level, the seen texts
 * and the inherited initialBucket are shared across passes and reset at the start of each one.
 */
package com.welrira.opengl;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Renderer that only allows labels from the current level.
 */
public final class LevelFilteredRenderer extends FrustumGrid {
    private int level;
    private final Set<String> seen;
    
    @Override
    public final void accept(BufferedShape shape) {
        // Every shape must be a TextLayout; any other type throws ClassCastException.
        TextLayout label = (TextLayout)shape;
        if (label.genBuffer() == level) {
            super.accept(label);
        }
    }
    
    @Override
    protected final boolean accepts(BufferedShape shape) {
        TextLayout label = (TextLayout)shape;
        return !seen.contains(label.getText());
    }
    
    @Override
    protected final void select(BufferedShape shape) {
        TextLayout label = (TextLayout)shape;
        seen.add(label.getText());
    }
    
    LevelFilteredRenderer() {
        super(3, 5);
        // Sized from the inherited bucket list, which exists only after the superclass constructor
        // has run.
        this.seen = new HashSet<String>(buckets.size() * 2 + 1, 0.5f);
    }
    
    /**
     * Passes run in the order 2, 4, 1, and each pass is re-bucketed before the next begins.
     */
    final void renderRoutes(PooledRouteList routes, CameraFrustum filter) {
        this.setFilter(filter);
        this.renderRouteLevel(routes, 2);
        this.renderRouteLevel(routes, 4);
        this.renderRouteLevel(routes, 1);
    }
    
    private void renderRouteLevel(PooledRouteList routes, int level) {
        this.level = level;
        initialBucket.clear();
        for (int i = 0, n = routes.size; i < n; ++i) {
            routes.getItem(i).forEachLayer(this);
        }
        // Texts from earlier passes are forgotten, so the duplicate check covers only the current
        // pass.
        seen.clear();
        this.rebucket();
    }
    
    public final void renderList(List<TileBuffer> indexList, CameraFrustum visibilityFilter) {
        this.setFilter(visibilityFilter);
        this.renderListLevel(indexList, 2);
        this.renderListLevel(indexList, 4);
        this.renderListLevel(indexList, 1);
    }
    
    private void renderListLevel(List<TileBuffer> allIndexes, int level) {
        this.level = level;
        initialBucket.clear();
        for (TileBuffer index: allIndexes) {
            index.forEachLayer(this);
        }
        // Same reset as in renderRouteLevel, for the tile list.
        seen.clear();
        this.rebucket();
    }

}

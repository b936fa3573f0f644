/*
 * Abstract mesh cache keyed by PairKey that keeps a palette source and a color indexer for
 * subclasses and hands the vertex factory to AbstractMeshCache.
 */
package com.welrira.datamodel.geometry;

import com.welrira.datamodel.maps.compact.ColorIndexer;
import com.welrira.datamodel.maps.compact.CompactPaletteSource;
import com.welrira.opengl.nodes.PairKey;

abstract class GridLayerItem extends AbstractMeshCache<PairKey> {

    final CompactPaletteSource source;
    final ColorIndexer mapper;

    public GridLayerItem(CompactPaletteSource source, ColorIndexer mapper, VertexFactory factory) {
        super(factory);
        this.source = source;
        this.mapper = mapper;
    }

}

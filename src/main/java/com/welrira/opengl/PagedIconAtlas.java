/*
 * Builds or reuses an atlas through AtlasTextureBuilder and uploads its texture in the
 * constructor. It then maps each id in the descriptor mapper's keys to the frame at the paired
 * value index. Construction makes GLES20 calls, so it needs a current GL context.
 */
package com.welrira.opengl;

import android.util.SparseArray;

import com.welrira.utils.IndexMapping;

/**
 * Atlas whose ids resolve through the descriptor mapping, falling back to IconStyle for unmapped
 * ids.
 */
class PagedIconAtlas extends IconStyle {

    final int tileHeight;
    
    private final SparseArray<IconFrame> framesById;

    PagedIconAtlas(GlFactory factory, PageSource source, IconFrameFactory iconFrameFactory, IndexMapping mapper) {
        this(AtlasTextureBuilder.create(factory, source, iconFrameFactory, mapper));
    }

    private PagedIconAtlas(AtlasTextureBuilder builder) {
        super(builder.buildTexture(), builder.descriptor.textureWidth, builder.descriptor.textureHeight);
        tileHeight = builder.descriptor.tileHeight;

        final AtlasDescriptor descriptor = builder.descriptor;
        final SparseArray<IconFrame> framesById = new SparseArray<IconFrame>();
        // keys[i] pairs with values[i], which indexes the frames array; a value outside that array
        // throws.
        for (int i = 0; i < descriptor.mapper.keys.length; i++) {
            framesById.put(descriptor.mapper.keys[i], descriptor.images[descriptor.mapper.values[i]]);
        }
        this.framesById = framesById; 
    }

    @Override
    final IconFrame getFrame(int id) {
        // The IconStyle frame is looked up even for mapped ids, because it is passed as the
        // default value.
        return this.framesById.get(id, super.getFrame(id));
    }

    @Override
    final int getTileHeight() {
        return tileHeight;
    }
}

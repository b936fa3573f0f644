/*
 * Groups the factory methods for glyph and atlas builders, texture loaders, bitmap textures and
 * the render cache behind one interface.
 */
package com.welrira.opengl;

public interface GlFactory {
    TextureFileLoader createBuffer(GlyphAtlas layout);

    AtlasTextureBuilder createProgram(PageSource source, AtlasDescriptor descriptor);

    ResourceTextureLoader createTexture();

    BitmapTexture createRenderer();

    RenderCache getTextureStore();
}

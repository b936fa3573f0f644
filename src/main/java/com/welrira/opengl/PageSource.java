/*
 * Indexed source of atlas icons: their count, each sprite's size, drawing one icon at a position
 * through a BitmapRenderer, and a content hash used to decide whether a stored atlas layout is
 * still valid.
 */
package com.welrira.opengl;

import com.welrira.net.protocol.objects.ContentHash;
import com.welrira.ui.graphics.BitmapRenderer;

interface PageSource {

    int getCount();

    IconSprite getGlyph(int i);
    
    void drawTile(int i, BitmapRenderer renderer, float x, float y);

    ContentHash getHash();

}

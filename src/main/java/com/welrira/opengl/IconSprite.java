/*
 * Size and U/V of one glyph; IconDrawable supplies the image's hot point as U and V.
 */
package com.welrira.opengl;

interface IconSprite {
    int getWidth();

    int getHeight();

    float getU();

    float getV();
}

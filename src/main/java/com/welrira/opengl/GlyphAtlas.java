/*
 * Holds the metrics of a glyph texture: its size, ascent, descent, margin, per-character widths
 * and the characters themselves. From these it rebuilds per-character texture coordinates. It
 * round-trips through PropertyBag with the same keys in both directions, and stores the optional
 * background atlas as a nested bag. getGlyphs lays glyphs out left to right in rows one rounded
 * line height tall, and starts a new row when a glyph plus its margins would pass the texture
 * width.
 */
package com.welrira.opengl;

import android.util.SparseArray;

import com.welrira.model.storage.BagHolder;
import com.welrira.model.storage.PropertyBag;

final class GlyphAtlas implements PropertyBag.PropertyBagProvider {

    final int textureWidth;
    final int textureHeight;
    private final float glyphMargin;
    final float ascent;
    final float descent;
    /**
     * widths[i] belongs to glyphs.charAt(i), so widths must have at least as many entries as
     * glyphs has characters.
     */
    private final float[] widths;
    private final String glyphs;
    final int lineCount;
    final TextureAtlas background;

    GlyphAtlas(int textureWidth, int textureHeight, float ascent, float descent, float glyphMargin, float[] widths, String glyphs, int lineCount, TextureAtlas background) {
        this.textureWidth = textureWidth;
        this.textureHeight = textureHeight;
        this.glyphMargin = glyphMargin;
        this.ascent = ascent;
        this.descent = descent;
        this.widths = widths;
        this.glyphs = glyphs;
        this.lineCount = lineCount;
        this.background = background;
    }

    GlyphAtlas(PropertyBag bag) {
        int textureWidth = bag.getInt("texture_width");
        int textureHeight = bag.getInt("texture_height");
        float ascent = bag.getFloat("ascent");
        float descent = bag.getFloat("descent");
        float margin = bag.getFloat("glyph_margin");
        float[] widths = (float[]) bag.getObject("widths");
        String glyphs = bag.getString("glyphs");
        int lines = bag.getInt("line_count");
        BagHolder backgroundBag = bag.getBag("background");
        this.textureWidth = textureWidth;
        this.textureHeight = textureHeight;
        this.glyphMargin = margin;
        this.ascent = ascent;
        this.descent = descent;
        this.widths = widths;
        this.glyphs = glyphs;
        this.lineCount = lines;
        // A missing background key gives a null background rather than an empty atlas.
        this.background = backgroundBag != null ? new TextureAtlas(backgroundBag.getBag()) : null;
    }

    @Override
    public final PropertyBag toBag() {
        PropertyBag bag = new PropertyBag();
        bag.putInt("texture_width", this.textureWidth);
        bag.putInt("texture_height", this.textureHeight);
        bag.putFloat("ascent", this.ascent);
        bag.putFloat("descent", this.descent);
        bag.putFloat("glyph_margin", this.glyphMargin);
        bag.putObject("widths", this.widths);
        bag.putString("glyphs", this.glyphs);
        bag.putInt("line_count", this.lineCount);
        bag.putBag("background", this.background);
        return bag;
    }

    private float getLineHeight() {
        // The height is descent minus ascent; for example, ascent -12 and descent 4 give 16.
        return this.descent - this.ascent;
    }

    final int getRoundedHeight() {
        return (int) Math.ceil(this.getLineHeight());
    }

    final SparseArray<Glyph> getGlyphs() {
        float width;
        float lineHeight = this.getLineHeight();
        int roundedHeight = this.getRoundedHeight();
        float margin = 2.0f * this.glyphMargin;
        float currentX = 0.0f;
        int count = this.glyphs.length();
        SparseArray<Glyph> result = new SparseArray<>(count);
        // The first row starts at the gap between the rounded and the exact line height. With a
        // line height of 15.4, each row is 16 pixels tall and y starts at 0.6.
        float currentY = (float) roundedHeight - lineHeight;
        for (int i = 0; i < count; ++i) {
            width = this.widths[i];
            // A zero, negative or NaN width takes no space and gets no entry.
            if (!(width > 0.0f)) continue;
            // The margin is added on both sides. For a width of 10 and a glyphMargin of 1, the
            // step is 12.
            float step = width + margin;
            // Wrap example: with a texture 256 wide, x at 240 and a step of 20, 260 exceeds 256,
            // so the glyph moves to x 0 on the next row.
            if (currentX + step > (float) this.textureWidth) {
                currentX = 0.0f;
                currentY += (float) roundedHeight;
            }
            char c = this.glyphs.charAt(i);
            // Coordinates are normalised by the texture size, and the vertical one is flipped.
            // With y 0.6, line height 15.4 and texture height 256, it is 1 - 16/256 = 0.9375. A
            // repeated character replaces its earlier entry, but both positions still use space.
            result.put(c, new Glyph(c, currentX / (float) this.textureWidth, 1.0f - (currentY + lineHeight) / (float) this.textureHeight, step / (float) this.textureWidth, lineHeight / (float) this.textureHeight, width / (float) this.textureWidth));
            currentX += step;
        }
        return result;
    }
}

/*
 * Packs the shield drawables into one texture atlas and picks a shield variant and a text color
 * per label. The constructor measures the drawables to size the atlas. allocateRegion draws them
 * in a row onto the supplied canvas and records each one's normalized region, and getVariant looks
 * those regions up by text. Because atlas starts null, getVariant needs allocateRegion or
 * setRegion to have run first.
 */
package com.welrira.opengl;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.welrira.Orange.R;

/** Prepares atlas texture consisting of shield backgrounds. */
public final class ShieldAtlasBuilder implements FontAtlas.AtlasTarget, StyleProvider {
    private final int shieldIds[];
    private final Resources resources;
    private final int padding;
    private final int atlasWidth;
    private final int atlasHeight;
    private TextureAtlas atlas;

    public ShieldAtlasBuilder(Resources resources) {
        this.resources = resources;
        this.padding = 1;
        this.shieldIds = new int[] {
                R.drawable.shield_1, R.drawable.shield_2, R.drawable.shield_3
        };
        // calculate atlas bounds
        int atlasWidth = padding;
        int atlasHeight = 0;
        for (int id : shieldIds) {
            Drawable drawable = resources.getDrawable(id);
            int width = drawable.getIntrinsicWidth();
            int height = drawable.getIntrinsicHeight();
            atlasWidth += width + padding;
            atlasHeight = Math.max(atlasHeight, height);
        }
        this.atlasWidth = atlasWidth;
        this.atlasHeight = atlasHeight + 2 * padding;
    }

    /**
     * Type 1 always gets 0xffffff00, and type 4 gets 0xff000000 only when the text maps to shield
     * 1. Every other case keeps 0xffffffff.
     */
    public final int getColor(int type, String text) {
        int ints = 0xffffffff;
        switch (type) {
        case 1:
            ints = 0xffffff00;
            break;
        case 4:
            if (indexFor(text) == 1) {
                ints = 0xff000000;
            }
            break;
        default:
            break;
        }
        return ints;
    }

    private static int indexFor(String text) {
        int index;
        // An empty string switches on 0 and falls through to the length rule, giving index 1. For
        // example, "A1" and "7" give 0, "E45" gives 2 and "123" gives 1.
        switch (text.length() == 0 ? 0 : text.charAt(0)) {
        case 'm':
        case 'M':
        case 'd':
        case 'D':
        case 'a':
        case 'A':
        case 'r':
        case 'R':
        case 's':
        case 'S':
            index = 0;
            break;
        case 'e':
        case 'E':
            index = 2;
            break;
        default:
            switch (text.length()) {
            case 2:
            case 1:
                index = 0;
                break;
            default:
                index = 1;
                break;
            }
            break;
        }
        return index;
    }

    public final Subtexture getVariant(String text) {
        return atlas.subtextures[indexFor(text)];
    }

    public final int getInsetX() {
        return atlasWidth;
    }

    public final int getInsetY() {
        return atlasHeight;
    }

    /** Stores the atlas region. */
    public final void setRegion(TextureAtlas atlas) {
        this.atlas = atlas;
    }

    /** Prepares the texture content. */
    public final TextureAtlas allocateRegion(Canvas canvas, int insetY, int offsetY, int width, int height) {
        // width and height are the full canvas size, used to turn pixel positions into 0..1
        // texture coordinates.
        float invWidth = 1f / width;
        float invHeight = 1f / height;
        int shieldCount = shieldIds.length;
        Subtexture shieldTextures[] = new Subtexture[shieldCount];
        int x = padding;
        for (int index = 0; index < shieldCount; ++index) {
            int y = padding;
            Drawable drawable = resources.getDrawable(shieldIds[index]);
            int iconWidth = drawable.getIntrinsicWidth();
            int iconHeight = drawable.getIntrinsicHeight();
            drawable.setBounds(x, y, x + iconWidth, y + iconHeight);
            drawable.draw(canvas);
            // v is measured from the opposite edge and offset by insetY. For example, a 24 px tall
            // shield with insetY 10 in a 256 px canvas gets v = 1 - 35/256.
            float u = invWidth * (x + 0);
            float v = 1f - invHeight * (padding + insetY + iconHeight);
            float tw = invWidth * iconWidth;
            float th = invHeight * iconHeight;
            shieldTextures[index] = new Subtexture(u, v, tw, th);
            // Advances past the drawable and one padding, matching the width sum in the
            // constructor.
            x += iconWidth + padding;
        }
        // Replaces any atlas set earlier, so getVariant reads these subtextures from now on.
        this.atlas = new TextureAtlas(0, offsetY, atlasWidth, atlasHeight, shieldTextures);
        return atlas;
    }
}

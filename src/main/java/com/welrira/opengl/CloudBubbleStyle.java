/*
 * Supplies the four cloud bubble corner images as a theme. The constructor measures the drawables
 * to size the region; allocateRegion draws them side by side with one pixel of padding onto the
 * caller's canvas and records one subtexture per corner. getVariant returns those subtextures by
 * variant name, so allocateRegion or setRegion must run before it. getColor always returns black.
 */
package com.welrira.opengl;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.welrira.Orange.R;

final class CloudBubbleStyle implements FontAtlas.AtlasTarget, StyleProvider {

    private TextureAtlas layout;

    private final Resources resources;
    private final int[] drawableIds;
    private final int padding;
    private final int totalWidth;
    private final int totalHeight;

    CloudBubbleStyle(Resources resources) {
        this.resources = resources;

        this.padding = 1;
        this.drawableIds = new int [] {
                R.drawable.chmurka_top_right,
                R.drawable.chmurka_top_left,
                R.drawable.chmurka_bottom_right,
                R.drawable.chmurka_bottom_left
        };

        // One padding gap before, between and after the drawables, plus their widths; e.g. four
        // corners 20 px wide give 5 + 80 = 85.
        int w = (drawableIds.length + 1) * padding;
        int h = 0;
        for (int drawableId : drawableIds) {
            Drawable drawable = resources.getDrawable(drawableId);
            w += drawable.getIntrinsicWidth();
            h = Math.max(h, drawable.getIntrinsicHeight());
        }
        totalWidth = w;
        // Adds one padding row above and one below the tallest drawable.
        totalHeight = h + 2 * padding;
    }

    @Override
    public final int getColor(int defaultValue, String name) {
        return Color.BLACK;
    }

    @Override
    public final Subtexture getVariant(String name) {
        // Index 0 is the top right corner and covers any variant the switch does not list. The
        // indices follow the order of drawableIds. valueOf throws IllegalArgumentException for an
        // unknown name.
        int i = 0;
        final EHazeVariant variant = EHazeVariant.valueOf(name);
        switch (variant) {
            case TOP_LEFT: i = 1; break;
            case BOTTOM_RIGHT: i = 2; break;
            case BOTTOM_LEFT: i = 3; break;
        }
        return layout.subtextures[i];
    }

    @Override
    public final int getInsetX() {
        return totalWidth;
    }

    @Override
    public final int getInsetY() {
        return totalHeight;
    }

    @Override
    public final void setRegion(TextureAtlas layout) {
        this.layout = layout;
    }

    @Override
    public final TextureAtlas allocateRegion(Canvas canvas, int offset, int y, int layoutWidth, int layoutHeight) {
        final Subtexture[] subtextures;

        final float u1 = 1f / layoutWidth;
        final float v1 = 1f / layoutHeight;

        subtextures = new Subtexture[drawableIds.length];

        int dx = padding, dy = padding;
        for (int i = 0, n = subtextures.length; i < n; ++i) {
            int currentX = dx;
            int currentY = dy;
            Drawable drawable = resources.getDrawable(drawableIds[i]);
            int width = drawable.getIntrinsicWidth();
            int height = drawable.getIntrinsicHeight();
            drawable.setBounds(currentX, currentY, currentX + width, currentY + height);
            drawable.draw(canvas);

            // V is counted from the bottom of the layout: the drawable's bottom edge, shifted down
            // by offset, is subtracted from 1. E.g. offset 100, padding 1, height 30 and
            // layoutHeight 256 give v = 1 - 131/256.
            final Subtexture subtexture = new Subtexture(currentX * u1, 1f - (currentY + offset + height) * v1, width * u1, height * v1);
            subtextures[i] = subtexture;

            dx += width + padding;
        }
        // The region starts at x 0 and row y.
        layout = new TextureAtlas(0, y, totalWidth, totalHeight, subtextures);
        return layout;
    }

}

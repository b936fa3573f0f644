/*
 * Builds the icon texture atlas for a PageSource. create first loads a stored AtlasDescriptor and
 * reuses it when its id mapping matches the requested one entry by entry and its hash equals the
 * source hash. Otherwise it clears the store, sizes the texture, lays out the icon frames, counts
 * the tile runs and saves the new descriptor. buildTexture then allocates the full texture and
 * fills it one tile-sized bitmap at a time. packRuns splits the icons into runs both when counting
 * and when drawing, so both calls must get the same tile width and texture width.
 */
package com.welrira.opengl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.welrira.model.storage.BagHolder;
import com.welrira.ui.graphics.BitmapRenderer;
import com.welrira.utils.IndexMapping;
import com.welrira.utils.IntMapData;

import java.util.ArrayList;
import java.util.List;

/**
 * Texture atlas layout builder.
 */
class AtlasTextureBuilder extends GlUtils {
    private final PageSource source;
    final AtlasDescriptor descriptor;

    static AtlasTextureBuilder create(GlFactory textureFactory, PageSource source, IconFrameFactory iconFrameFactory, IndexMapping desiredMapping) {
        final RenderCache textureStore = textureFactory.getTextureStore();
        final AtlasDescriptor candidateDescriptor;

        final BagHolder bag = textureStore.load();
        candidateDescriptor = (bag != null) ? new AtlasDescriptor(bag.getBag()) : null;

        if (candidateDescriptor != null) {
            final IndexMapping mapperInDescriptor = candidateDescriptor.mapper;
            // Sizes must match first, so the loop below cannot index past the end of the shorter
            // mapping.
            boolean mapperCorrect = mapperInDescriptor.size() == desiredMapping.size();

            if (mapperCorrect) { // for any i, compare physical and logical ids in both mappings
                for (int i = 0, n = mapperInDescriptor.size(); i < n; ++i) {
                    if (mapperInDescriptor.toLogical(i) != desiredMapping.toLogical(i) ||
                            mapperInDescriptor.toPhysical(i) != desiredMapping.toPhysical(i)) {
                        mapperCorrect = false;
                        break;
                    }
                }
            }

            // A matching mapping is not enough: the stored layout is reused only when the source
            // content hash is also unchanged.
            if (mapperCorrect && source.getHash().equals(candidateDescriptor.hash)) {
                return textureFactory.createProgram(source, candidateDescriptor);
            }
        }

        // The stale layout is discarded before a new one is computed and saved.
        textureStore.reset();

        int widthSum = 0, maxWidth = 0, maxHeight = 0;
        int limit = source.getCount();
        for (int i = 0; i < limit; i++) {
            final IconSprite image = source.getGlyph(i);
            // Each icon gets one pixel of padding on its right; layoutFrames, packRuns and drawRun
            // all add the same 1, so their x positions agree.
            final int w = image.getWidth() + 1;
            maxWidth = Math.max(maxWidth, w);
            maxHeight = Math.max(maxHeight, image.getHeight());
            widthSum += w;
        }
        // One extra row of padding per line, so vertically adjacent lines do not touch.
        final int iconHeight = maxHeight + 1;
        final int maxTextureSize = maxTextureSize();

        // 1. estimate number of lines for power-of-two width
        int tileHeight = iconHeight;
        int tileWidth = maxWidth;

        // Divides the total icon width by the usable line width, which is the maximum size less
        // one widest icon; e.g. widthSum 5000, maxTextureSize 2048, tileWidth 48 gives 5000 / 2000
        // = 2.5, rounded up to 3 lines.
        int desiredNumberOfLines = (int) Math.ceil((float) widthSum / (maxTextureSize - tileWidth));
        // Width is nextPowerOfTwo of the total width, clamped to the maximum texture size and to
        // at least 2.
        int width = Math.max(2, Math.min(GlUtils.nextPowerOfTwo(widthSum), maxTextureSize));
        // Height must fit every estimated line; a layout needing more than the maximum texture
        // size fails here rather than producing a texture the GPU cannot hold.
        int tentativeHeight = Math.max(2, GlUtils.nextPowerOfTwo(iconHeight * desiredNumberOfLines));
        if (tentativeHeight > maxTextureSize) {
            throw new IllegalArgumentException(tentativeHeight + " > " + maxTextureSize);
        }

        // 2. estimate width of a single 'tile'
        final int desiredTileSize = 128 * 1024;
        // Aims for one tile bitmap of about 128 KiB at 4 bytes per ARGB pixel; e.g. tileHeight 33
        // gives 131072 / 132 = 992, kept between the widest icon and the texture width.
        int preliminaryWidth = Math.max(tileWidth, Math.min(width, desiredTileSize / (tileHeight * 4)));
        // The tile width is rounded with nextPowerOfTwo but never made wider than the texture.
        tileWidth = Math.min(GlUtils.nextPowerOfTwo(preliminaryWidth), width);

        // 3. layout icons
        final IconFrame[] pixMap = layoutFrames(width, tentativeHeight, iconHeight, source, iconFrameFactory);

        // 4. count the tiles of the layout
        int realNumberOfLines = packRuns(source, tileWidth, width, null);
        final AtlasDescriptor data = new AtlasDescriptor(desiredNumberOfLines, realNumberOfLines, tileWidth, iconHeight, width, tentativeHeight, new IntMapData(desiredMapping), pixMap, source.getHash());
        // Saving the new descriptor lets a later create with the same mapping and hash skip this
        // layout step.
        textureStore.save(true, data);
        return textureFactory.createProgram(source, data);
    }

    protected AtlasTextureBuilder(PageSource source, AtlasDescriptor candidateDescriptor) {
        this.source = source;
        descriptor = candidateDescriptor;
    }

    /**
     * renderPages runs after createTexture; its GL calls act on the texture bound to
     * GL_TEXTURE_2D.
     */
    final int[] buildTexture() {
        final int[] textures = this.createTexture();
        this.renderPages(descriptor);
        return textures;
    }

    /**
     * Draws each run into one tile-sized bitmap and uploads it to its tile slot, so memory use
     * stays one tile rather than the whole texture.
     */
    protected void renderPages(AtlasDescriptor data) {
        final Matrix matrix = new Matrix();
        final Paint paint = new Paint();
        paint.setAntiAlias(true);

        final Bitmap tmp = Bitmap.createBitmap(data.tileWidth, data.tileHeight, Bitmap.Config.ARGB_8888);
        final Canvas columnCacheCanvas = flippedCanvas(tmp);

        // At zoom exactly 1 the bitmap is copied unfiltered; any other zoom scales about the
        // bitmap's top-left corner and then places it at (x, y), with filtering on.
        final BitmapRenderer renderSwitchboard = new BitmapRenderer() {
            @Override
            public final void draw(Bitmap bitmap, float x, float y, float zoom) {
                if (zoom == 1f) {
                    paint.setFilterBitmap(false);
                    columnCacheCanvas.drawBitmap(bitmap, x, y, paint);
                } else {
                    matrix.reset();
                    matrix.preTranslate(x, y);
                    matrix.preScale(zoom, zoom);
                    paint.setFilterBitmap(true);
                    columnCacheCanvas.drawBitmap(bitmap, matrix, paint);
                }
            }

        };

        // create texture
        final int format = GLUtils.getInternalFormat(tmp);
        final int type = GLUtils.getType(tmp);
        // Allocates the whole texture with no pixel data; every tile is filled afterwards by
        // sub-image uploads.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, format, descriptor.textureWidth, descriptor.textureHeight, 0, format, type, null);
        GlErrorChecker.checkGlError("glTexImage2D");

        // fill column cache with its contents
        final int tileWidth = descriptor.tileWidth;
        final int textureWidth = descriptor.textureWidth;
        // The capacity is only a size hint; packRuns adds as many runs as the icons need.
        List<TileRun> runs = new ArrayList<TileRun>(descriptor.lineCount * (textureWidth / tileWidth));
        // Rebuilds the runs with the stored tile and texture widths, so they match the run count
        // computed in create.
        packRuns(source, tileWidth, textureWidth, runs);

        for (final TileRun run : runs) {
            // The shared bitmap is cleared to transparent before each run so pixels from the
            // previous tile do not leak into this one.
            columnCacheCanvas.drawColor(0x00000000, PorterDuff.Mode.CLEAR);
            run.drawRun(source, renderSwitchboard, descriptor.tileHeight);
            this.uploadSubImage(tmp, run.column, run.row, format, type);
            GlErrorChecker.checkGlError("texSubImage2D");
        }
        tmp.recycle();
    }

    /**
     * Converts the tile column and row into a pixel offset by multiplying by the tile bitmap's
     * size.
     */
    protected void uploadSubImage(final Bitmap tmp, final int column, final int row, final int format, final int type) {
        GLUtils.texSubImage2D(GLES20.GL_TEXTURE_2D, 0, tmp.getWidth() * column, tmp.getHeight() * row, tmp, format, type);
    }

    /**
     * Splits the icon sequence into runs, each a contiguous index range drawn into one tile of one
     * line, and returns how many runs there are, which is 0 for an empty source. An icon that
     * crosses a tile boundary closes the current run and also starts the next one with a negative
     * offset, so it is drawn into both tiles and each copy is clipped. Example: tileWidth 64,
     * tileFree 50, icon width 20 gives columnSpace 14; the run ends at this icon, the next starts
     * at it with offset -14 and tileFree becomes 6.
     */
    private static int packRuns(PageSource source, int tileWidth, int widthMax, List<TileRun> runsToInitialize) {
        int rowsUsed = 0;
        int currentRowWidth = 0;

        int columnSkipped = 0;
        int runFirstIndex = 0;
        int rowSkipped = 0;
        int runSkipped = 0;
        int tileFree = 0;

        int count = source.getCount();
        for (int i = 0; i < count; i++) {
            int width = source.getGlyph(i).getWidth() + 1;
            if (currentRowWidth + width > widthMax) {
                // The line is full: close its last run, then restart at column 0 of the next row
                // with this icon.
                rowsUsed = addRun(runsToInitialize, rowsUsed, runFirstIndex, i, runSkipped, columnSkipped, rowSkipped);

                currentRowWidth = 0;
                // column #0
                columnSkipped = 0;
                ++rowSkipped;
                runSkipped = 0;
                tileFree = 0;
                runFirstIndex = i;
            }

            int columnSpace = tileWidth - tileFree;
            if (columnSpace < width) {
                // When columnSpace is 0 the previous tile is exactly full, so the icon is left out
                // of the run being closed.
                rowsUsed = addRun(runsToInitialize, rowsUsed, runFirstIndex, (columnSpace == 0) ? (i - 1) : i, runSkipped, columnSkipped, rowSkipped);

                ++columnSkipped;
                tileFree = -columnSpace;
                runSkipped = tileFree;
                runFirstIndex = i;
            }

            currentRowWidth += width;
            tileFree += width;
        }
        // Closes the trailing run, which always exists when there is at least one icon.
        return (count > 0) ? addRun(runsToInitialize, rowsUsed, runFirstIndex, count - 1, runSkipped, columnSkipped, rowSkipped) : rowsUsed;
    }

    /**
     * Increments and returns the run count, and records a TileRun only when a list is given; the
     * last two parameters become the run's column and row.
     */
    private static int addRun(List<TileRun> runs, int rowsCount, int firstIndex, int lastIndex, int offset, int i, int j) {
        if (runs != null) {
            runs.add(new TileRun(firstIndex, lastIndex, offset, i, j));
        }
        return rowsCount + 1;
    }

    /**
     * Places icons left to right and wraps to the next line when the next icon would pass the
     * width, moving down by iconHeight each time. u1 and v1 are the size of one texel in UV units,
     * so x * u1 and y * v1 turn pixel positions into texture coordinates.
     */
    private static IconFrame[] layoutFrames(final int width, final int height, final int iconHeight, final PageSource source, final IconFrameFactory iconFrameFactory) {
        int count = source.getCount();
        IconFrame[] icons = new IconFrame[count];
        final float u1 = 1f / width, v1 = 1f / height;
        int x = 0;
        int y = 0;
        for (int i = 0; i < count; ++i) {
            final IconSprite image = source.getGlyph(i);
            int iconWidth = image.getWidth() + 1;
            if (x + iconWidth > width) {
                x = 0;
                y += iconHeight;
            }
            icons[i] = iconFrameFactory.createFrame(x * u1, y * v1, image, u1, v1);
            x += iconWidth;
        }
        return icons;
    }

    /**
     * One tile's share of a line: the icon index range, the x offset of the first icon inside the
     * tile, and the tile's column and row in the texture.
     */
    private static final class TileRun {
        private final int firstIndex;
        private final int lastIndex;
        private final int startOffset;
        final int column;
        final int row;

        TileRun(int firstIndex, int lastIndex, int startOffset, int column, int row) {
            this.firstIndex = firstIndex;
            this.lastIndex = lastIndex;
            this.startOffset = startOffset;
            this.column = column;
            this.row = row;
        }

        /**
         * The cursor starts at startOffset, which may be negative for an icon carried over from
         * the previous tile. Each icon is drawn at y = tile height minus its own height, so the
         * unused rows, including the padding row, come before the icon.
         */
        final void drawRun(PageSource source, BitmapRenderer renderer, int iconHeight) {
            int cursor = this.startOffset;
            for (int i = firstIndex; i <= lastIndex; i++) {
                final IconSprite icon = source.getGlyph(i);
                source.drawTile(i, renderer, cursor, iconHeight - icon.getHeight());
                cursor += icon.getWidth() + 1;
            }
        }
    }
}

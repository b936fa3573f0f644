/*
 * Builds a texture atlas of glyphs for a fixed character set and wraps it as a texture with
 * per-character Glyph lookups. buildAtlas first tries the RenderCache: a stored GlyphAtlas is
 * reused when whether it has a background matches whether a target was given, and its textures
 * upload. Otherwise it draws each glyph with a Paint into one-line strips, writes each strip into
 * the texture from the top down and to a file, puts the target's background region below the glyph
 * lines, and saves the new layout to the cache.
 */
package com.welrira.opengl;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.SparseArray;

import com.welrira.model.storage.BagHolder;

@SuppressWarnings("javadoc")
public final class FontAtlas extends TextureBinder {

	private final float ascent;
	private final float descent;
	private final int width;
	private final int height;
	private final SparseArray<Glyph> glyphs;

	private FontAtlas(int[] textureIds, GlyphAtlas atlas) {
		this(textureIds, atlas.textureWidth, atlas.textureHeight, atlas.ascent, atlas.descent, atlas.getGlyphs());
	}

	/**
	 * Scales strokeWidth for the diagonal outline copies, so those copies lie on the same circle
	 * as the straight ones.
	 */
	private static final float HALF_SQRT2 = (float)(1.0 / Math.sqrt(2.0));

	/**
	 * Keeps only code points that are defined and are not ISO controls; the cast to char holds
	 * because every range used stays within 0xFFFF.
	 */
	private static void appendRange(StringBuilder result, int from, int to) {
		for (int c = from; c <= to; ++c) {
			if (Character.isDefined(c) && !Character.isISOControl((char)c))
				result.append((char)c);
		}
	}

	public static FontAtlas create(TextureCacheManager cacheManager, float textSize, AtlasTarget target) {
		StringBuilder charSet = new StringBuilder(64);
		// These five ranges give 1 + 1 + 10 + 26 + 26 = 64 characters, which matches the builder's
		// initial capacity.
		appendRange(charSet, 0x20, 0x20);
		appendRange(charSet, 0x2d, 0x2d);
		appendRange(charSet, 0x30, 0x39);
		appendRange(charSet, 0x41, 0x5a);
		appendRange(charSet, 0x61, 0x7a);
		GlFactory provider = cacheManager.getTextureStore("shield");
		return createAtlas(provider, textSize, 0, charSet.toString(), target);
	}

	public static FontAtlas createLatin(TextureCacheManager cacheManager, float textSize, float strokeWidth) {
		StringBuilder charSet = new StringBuilder(1024);
		appendRange(charSet, 0x20, 0x7e);
		appendRange(charSet, 0xa1, 0xff);
		appendRange(charSet, 0x100, 0x17f);
		appendRange(charSet, 0x370, 0x3ff);
		appendRange(charSet, 0x400, 0x481);
		appendRange(charSet, 0x48a, 0x4ff);
		appendRange(charSet, 0x500, 0x52f);
		appendRange(charSet, 0x530, 0x58f);
		appendRange(charSet, 0x10a0, 0x10ff);
		GlFactory provider = cacheManager.getTextureStore("latinAndEuropean");
		// With no target there is no background region, and the texture's line strips are marked
		// initialized.
		return createAtlas(provider, textSize, strokeWidth, charSet.toString(), null);
	}

	static FontAtlas createWithTypeface(TextureCacheManager cacheManager, float textSize, AtlasTarget target, Typeface typeface) {
		StringBuilder charSet = new StringBuilder(1024);
		appendRange(charSet, 0x20, 0x7e); // Basic Latin
		appendRange(charSet, 0xa1, 0xff); // Latin-1 Supplement
		appendRange(charSet, 0x100, 0x17f); // Latin Extended-A
		appendRange(charSet, 0x370, 0x3ff); // Greek and Coptic
		appendRange(charSet, 0x400, 0x451); // Cyrillic
		appendRange(charSet, 0x452, 0x481); // Cyrillic
		appendRange(charSet, 0x48a, 0x52f); // Cyrillic and Cyrillic Supplement
		appendRange(charSet, 0x530, 0x58f); // Armenian
		appendRange(charSet, 0x10a0, 0x10ff); // Georgian
		appendRange(charSet, 0x2000, 0x200d); // General Punctuation
		appendRange(charSet, 0x2010, 0x2027); // General Punctuation
		appendRange(charSet, 0x2030, 0x205f); // General Punctuation
		appendRange(charSet, 0x20a0, 0x20b9); // Currency Symbols
		GlFactory factory = cacheManager.getTextureStore("haze");
		return buildAtlas(factory, textSize, 0, charSet.toString(), target, typeface);
	}

	private static FontAtlas createAtlas(GlFactory atlasHandler, float textSize, float strokeWidth, String charSet, AtlasTarget target) {
		return buildAtlas(atlasHandler, textSize, strokeWidth, charSet, target, Typeface.DEFAULT_BOLD);
	}

	private static FontAtlas buildAtlas(GlFactory textureHandler, float textSize, float strokeWidth, String charSet, AtlasTarget target, Typeface typeface) {
		// Without a target no area is reserved, so both insets are 0.
		final int regionWidth = target != null ? target.getInsetX() : 0;
		final int regionHeight = target != null ? target.getInsetY() : 0;
		final int textureLimit = maxTextureSize();
		if (textureLimit < regionWidth)
			throw new IllegalArgumentException();
		RenderCache textureProvider = textureHandler.getTextureStore();
		BagHolder dataBag = textureProvider.load();
		GlyphAtlas atlas = (dataBag != null) ? new GlyphAtlas(dataBag.getBag()) : null;
		FontAtlas result = null;
		if (atlas != null) {
			// A cached atlas with a background is used only with a target, and one without a
			// background only without one; any mismatch or a failed upload resets the cache, and
			// the atlas is rebuilt.
			if ((target != null) == (atlas.background != null)) {
				if (target != null)
					target.setRegion(atlas.background);
				int[] textures = textureHandler.createBuffer(atlas).createTextures();
				if (textures != null)
					result = new FontAtlas(textures, atlas);
				else
					textureProvider.reset();
			}
			else {
				textureProvider.reset();
			}
		}
		if (result == null) {
			Paint paint = new Paint();
			paint.setStyle(Paint.Style.FILL);
			paint.setAntiAlias(true);
			paint.setTypeface(typeface);
			paint.setTextSize(textSize);
			paint.setSubpixelText(true);

			// Pads every side by the outline width plus half a pixel; for example strokeWidth 2,
			// ascent -20 and descent 5 give padding 2.5, ascent -22.5, descent 7.5 and a 30 px
			// line.
			final float padding = strokeWidth + 0.5f;

			final float ascent = paint.ascent() - padding;
			final float descent = paint.descent() + padding;
			final float lineHeight = descent - ascent;

			float widths[] = new float[charSet.length()];
			paint.getTextWidths(charSet, 0, charSet.length(), widths);

			float totalWidth = 0, maxWidth = 0, horizontalInset = 2 * padding;
			for (float width : widths) {
				maxWidth = Math.max(maxWidth, width);
				// Zero-width characters add no width here and are skipped in the layout loop as
				// well.
				if (width > 0)
					totalWidth += width + horizontalInset;
			}
			float atlasWidth = Math.max(totalWidth, regionWidth);
			int glyphHeight = (int)(Math.ceil(lineHeight));
			int textureWidth = Math.max(2, Math.min(nextPowerOfTwo(atlasWidth), textureLimit));
			// Divides by the texture limit minus the widest padded glyph, which allows for the
			// space lost when a glyph wraps; for example 3000 / (2048 - 45) rounds up to 2 lines
			// of 30 px, plus regionHeight.
			int heightRequired = Math.max(2, nextPowerOfTwo(regionHeight + glyphHeight * (int)(Math.ceil(totalWidth / (textureLimit - (maxWidth + horizontalInset))))));
			if (textureLimit < heightRequired)
				throw new IllegalArgumentException();
			BitmapTexture texture = textureHandler.createRenderer();
			int[] textures = TextureBinder.createTexture();
			// The bitmap holds only one line strip; upload then reserves the full textureWidth by
			// heightRequired texture.
			texture.allocate(textureWidth, glyphHeight, target == null);
			texture.upload(textureWidth, heightRequired);
			int line = 0;
			float x = 0;
			// y starts at the texture top, so line k lands at heightRequired - (k + 1) *
			// glyphHeight, the same place where the cache loader puts it back.
			int y = heightRequired;
			boolean success = true;
			for (int i = 0; i < charSet.length(); ++i) {
				float width = widths[i];
				if (width > 0) {
					width += horizontalInset;
					// When a glyph would pass the right edge, the finished strip is flushed one
					// line lower and drawing restarts at x 0.
					if (x + width > textureWidth) {
						x = 0;
						y -= glyphHeight;
						success &= texture.uploadRegion(line++, y);
					}
					float ox = x + padding;
					// With the baseline at -ascent, the strip's top row lines up with the padded
					// ascent.
					float oy = -ascent;
					int index = i + 1;
					Canvas canvas = texture.buffer.canvas;
					// The colour is reset for every glyph because the outline branch leaves the
					// paint black.
					paint.setColor(Color.WHITE);
					if (strokeWidth > 0) {
						// Eight white copies around the centre form the outline, and the last draw
						// below fills the glyph in black on top of them.
						float diagonalOffset = HALF_SQRT2 * strokeWidth;
						canvas.drawText(charSet, i, index, ox - diagonalOffset, oy - diagonalOffset, paint);
						canvas.drawText(charSet, i, index, ox - strokeWidth, oy, paint);
						canvas.drawText(charSet, i, index, ox - diagonalOffset, oy + diagonalOffset, paint);
						canvas.drawText(charSet, i, index, ox, oy - strokeWidth, paint);
						canvas.drawText(charSet, i, index, ox, oy, paint);
						canvas.drawText(charSet, i, index, ox, oy + strokeWidth, paint);
						canvas.drawText(charSet, i, index, ox + diagonalOffset, oy - diagonalOffset, paint);
						canvas.drawText(charSet, i, index, ox + strokeWidth, oy, paint);
						canvas.drawText(charSet, i, index, ox + diagonalOffset, oy + diagonalOffset, paint);
						paint.setColor(Color.BLACK);
					}
					canvas.drawText(charSet, i, index, ox, oy, paint);
					x += width;
				}
			}
			// Flushes the partly filled last line, which the loop never flushes itself.
			success &= texture.uploadRegion(line++, y - glyphHeight);
			texture.release();
			TextureAtlas cachedRegion = null;
			if (target != null) {
				// Upload cached background texture
				int regionOffset = y - glyphHeight - regionHeight;
				texture.allocate(regionWidth, regionHeight, false);
				// glyphHeight * line is the total height taken by the glyph strips that were
				// written.
				cachedRegion = target.allocateRegion(texture.buffer.canvas, glyphHeight * line, regionOffset, textureWidth, heightRequired);
				success &= texture.writeCachedBitmap(regionOffset);
				texture.release();
			}
			atlas = new GlyphAtlas(textureWidth, heightRequired, ascent, descent, padding, widths, charSet, line, cachedRegion);
			textureHandler.getTextureStore().save(success, atlas);
			result = new FontAtlas(textures, atlas);
		}
		return result;
	}

	private FontAtlas(int[] textures, int textureWidth, int textureHeight, float ascent, float descent, SparseArray<Glyph> glyphs) {
		super(textures, textureWidth, textureHeight);
		this.width = textureWidth;
		this.height = textureHeight;
		this.ascent = ascent;
		this.descent = descent;
		this.glyphs = glyphs;
	}

	/**
	 * Returns null for a character that is not in the atlas.
	 */
	final Glyph getGlyph(char character) {
		return glyphs.get(character);
	}

	public final float getTextHeight() {
		// Includes the padding, so it equals the line height used to build the atlas.
		return descent - ascent;
	}

	final float getAspectRatio() {
		// Text height over texture width, for example 30 / 1024.
		return getTextHeight() / width;
	}

	/**
	 * Supplies the size of a background area reserved in the atlas, draws into it, and receives
	 * the region when it comes from the cache.
	 */
	public interface AtlasTarget {
		int getInsetX();
		int getInsetY();
		void setRegion(TextureAtlas atlas);
		TextureAtlas allocateRegion(Canvas canvas, int offset, int lowerBound, int upperBound, int height);
	}

}

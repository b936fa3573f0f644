/*
 * Supplies drawables to an icon atlas and maps drawable indices to resource ids. Subclasses give
 * the drawables, their resource ids and their count, and may override the per-index anchor.
 * getGlyph reports each icon's size and hot point, and drawTile rasterises it into a temporary
 * bitmap for the renderer. getHash digests everything that shapes the atlas, in drawable order, so
 * changing any drawable, size or anchor changes the hash.
 */
package com.welrira.opengl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.welrira.net.protocol.objects.ContentHash;
import com.welrira.ui.graphics.BitmapRenderer;
import com.welrira.utils.IndexMapping;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Indexed drawables rendered into an icon atlas. Each drawable is drawn at its intrinsic size and
 * anchored at the given fraction of its size; entry i of the mapping maps the resource id of
 * drawable i to its index.
 */
abstract class DrawableSet implements PageSource, IndexMapping {

	/**
	 * Anchor as a fraction of the icon size, 0 at the left or top edge and 1 at the right or
	 * bottom. Subclasses may vary it per index.
	 */
	private final float anchorX;
	private final float anchorY;

	DrawableSet(float anchorX, float anchorY) {
		this.anchorX = anchorX;
		this.anchorY = anchorY;
	}

	protected abstract Drawable getDrawable(int index);

	public abstract int getResourceId(int index);

	@Override
	public abstract int getCount();

	protected float getOffsetX(int index) {
		return anchorX;
	}

	protected float getOffsetY(int index) {
		return anchorY;
	}

	/**
	 * Drawables without an intrinsic size report -1. The floor of 1 keeps every size usable for a
	 * bitmap, which cannot be created with a width or height of 0 or less.
	 */
	private int width(Drawable drawable) {
		return Math.max(1, drawable.getIntrinsicWidth());
	}

	private int height(Drawable drawable) {
		return Math.max(1, drawable.getIntrinsicHeight());
	}

	/**
	 * The sprite's U and V carry the hot point in pixels, not as a fraction. For example, an
	 * anchor of 0.5 on a 32-pixel-wide icon gives a U of 16.
	 */
	@Override
	public final IconSprite getGlyph(final int index) {
		final Drawable drawable = getDrawable(index);
		final int width = width(drawable);
		final int height = height(drawable);
		final float hotPointX = getOffsetX(index) * width;
		final float hotPointY = getOffsetY(index) * height;
		return new IconSprite() {
			@Override
			public int getWidth() {
				return width;
			}

			@Override
			public int getHeight() {
				return height;
			}

			@Override
			public float getU() {
				return hotPointX;
			}

			@Override
			public float getV() {
				return hotPointY;
			}
		};
	}

	@Override
	public final void drawTile(int index, BitmapRenderer renderer, float x, float y) {
		final Drawable drawable = getDrawable(index);
		// Uses the same clamped size as getGlyph, so the tile drawn matches the size the sprite
		// reports.
		final int width = width(drawable);
		final int height = height(drawable);
		final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// Bounds set to the full bitmap scale the drawable to exactly width by height.
		drawable.setBounds(0, 0, width, height);
		drawable.draw(new Canvas(bitmap));
		renderer.draw(bitmap, x, y, 1f);
		// The bitmap is recycled as soon as draw returns, so the renderer must be done with it by
		// then.
		bitmap.recycle();
	}

	/**
	 * Digest of the resource ids, sizes and anchors, so a cached atlas is reused only for the same
	 * drawables.
	 */
	@Override
	public final ContentHash getHash() {
		// Five values go in per drawable, in index order. Both reordering drawables and changing
		// any single value give a different digest.
		try {
			final MessageDigest digest = MessageDigest.getInstance("SHA-1");
			for (int i = 0, n = getCount(); i < n; i++) {
				final Drawable drawable = getDrawable(i);
				update(digest, getResourceId(i));
				update(digest, width(drawable));
				update(digest, height(drawable));
				// floatToIntBits turns the anchors into exact bit patterns, so equal anchors
				// always hash alike.
				update(digest, Float.floatToIntBits(getOffsetX(i)));
				update(digest, Float.floatToIntBits(getOffsetY(i)));
			}
			return new ContentHash(digest.digest());
		} catch (NoSuchAlgorithmException e) {
			// SHA-1 is required of every Java platform, so reaching this throw points to a broken
			// runtime rather than bad input.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Feeds the int as four bytes, high byte first. For example, 0x01020304 goes in as 01, 02, 03,
	 * 04.
	 */
	private static void update(MessageDigest digest, int value) {
		digest.update((byte) (value >> 24));
		digest.update((byte) (value >> 16));
		digest.update((byte) (value >> 8));
		digest.update((byte) value);
	}

	@Override
	public final int toLogical(int index) {
		return getResourceId(index);
	}

	/**
	 * Entry i of the mapping is drawable i itself.
	 */
	@Override
	public final int toPhysical(int index) {
		return index;
	}

	@Override
	public final int size() {
		return getCount();
	}
}

/*
 * Draws icon layers from the IconLibrary held in a library entry, and offers bit tests on a
 * selection value.
 */
package com.welrira.model.icons;

import com.welrira.net.protocol.objects.ContentHash;
import com.welrira.net.protocol.objects.IconLibraryEntry;

public final class MapSpriteRenderer {

	public final ContentHash hash;

	public final IconLibrary library;

	public MapSpriteRenderer(IconLibraryEntry entry) {
		// The entry's object is cast directly, so an entry holding anything other than an
		// IconLibrary fails here.
		this.library = (IconLibrary) entry.obj;
		this.hash = entry.hash;
	}

	/**
	 * Each layer is offset by its anchor times the scale: with x=100, scale 2 and anchorX -3, the
	 * sprite is drawn at 94.
	 */
	public final void drawIcons(SpriteDrawer drawer, float x, float y, IconImage icon, float scale) {
		for (int i = 0, n = icon.indices.length; i < n; i++) {
			Anchor layer = this.library.images[icon.indices[i]];
			drawer.drawSprite(layer, x + scale * layer.anchorX, y + scale * layer.anchorY, scale);
		}
	}

	public static boolean hasNoFlagTwo(int selection) {
		return (selection & 2) == 0;
	}
	
	public static boolean hasNoFlagOne(int selection) {
		return (selection & 1) == 0;
	}
	
	public interface SpriteDrawer {

		void drawSprite(Anchor layer, float x, float y, float scale);
	}
}

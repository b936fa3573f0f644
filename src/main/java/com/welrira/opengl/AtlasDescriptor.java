/*
 * Holds the layout of a generated icon texture atlas and converts it to and from a PropertyBag
 * under fixed string keys. It records the estimated line count, the number of tile runs, the tile
 * and texture sizes in pixels, the id mapping, one frame per icon and the content hash of the
 * source. The bag constructor reads the same keys that toBag writes, so renaming a key on one side
 * needs the same change on the other.
 */
package com.welrira.opengl;

import com.welrira.model.storage.PropertyBag;
import com.welrira.model.storage.PropertyBag.PropertyBagProvider;
import com.welrira.net.protocol.objects.ContentHash;
import com.welrira.utils.IntMapData;

final class AtlasDescriptor implements PropertyBagProvider {

    final int lineCount;
    final int tileCount;
	final int tileWidth;
	final int tileHeight;
	final int textureWidth;
	final int textureHeight;
	
	final IntMapData mapper;
    final IconFrame[] images;

    final ContentHash hash;
	
	/**
	 * The frames array is stored as passed, not copied.
	 */
	AtlasDescriptor(int lineCount, int tileCount, int tileW, int tileH, int textureWidth, int textureHeight, IntMapData mapper, IconFrame[] descriptors, ContentHash hash) {
        this.lineCount = lineCount;
        this.tileCount = tileCount;
		tileWidth = tileW;
		tileHeight = tileH;
		this.textureWidth = textureWidth;
		this.textureHeight = textureHeight;

		this.mapper = mapper;
        this.images = descriptors;

        this.hash = hash;
	}
	
	/**
	 * When the bag has no "mapper" entry the mapper field is null, and when it has no "images"
	 * entry parseAll yields a null frames array. The "hash" entry is always read.
	 */
	AtlasDescriptor(PropertyBag bag) {
        this(
                bag.getInt("line.count"), 
                bag.getInt("tile.count"), 
                bag.getInt("tile.width"), 
                bag.getInt("tile.height"), 
                bag.getInt("texture.width"), 
                bag.getInt("texture.height"), 
                (bag.getBag("mapper") != null) ? new IntMapData(bag.getBag("mapper").getBag()) : null, 
                IconFrame.parseAll(bag.getBags("images")),
                new ContentHash(bag.getBag("hash")));
    }

    @Override
    public final PropertyBag toBag() {
        final PropertyBag bag = new PropertyBag();
        bag.putInt("line.count", lineCount);
        bag.putInt("tile.count", tileCount);
        bag.putInt("tile.width", tileWidth);
        bag.putInt("tile.height", tileHeight);
        bag.putInt("texture.width", textureWidth);
        bag.putInt("texture.height", textureHeight);
        bag.putObject("mapper", mapper);
        bag.putBags("images", images);
        bag.putObject("hash", hash);
        return bag;
    }

}

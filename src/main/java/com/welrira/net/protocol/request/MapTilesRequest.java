/*
 * Request of type 65546, passed through TypedRequest, that carries an int array of tile codes, a
 * byte tile level and an optional simple flag. Each getter reads back the key that the constructor
 * wrote.
 */
package com.welrira.net.protocol.request;

import com.welrira.model.storage.PropertyBag;

/**
 * Request for map tiles
 */
public final class MapTilesRequest extends TypedRequest {

	public MapTilesRequest() {
		super(65546);
	}

	public MapTilesRequest(int[] tileCodes, byte tileLevel, Boolean simple) {
		this();
		PropertyBag bag = this.getRootRecord();
		bag.putObject("tile.codes", tileCodes);
		bag.putByte("tile.level", tileLevel);
		bag.putObject("simple", simple);
	}

	public final int[] getTileCodes() {
		return this.getRootRecord().getInts("tile.codes");
	}
	
	public final byte getTileLevel() {
		return this.getRootRecord().getByte("tile.level");
	}
	
	/**
	 * A missing or null "simple" value reads as false.
	 */
	public final boolean isSimple() {
		Boolean result = this.getRootRecord().getBoolean("simple"); 
		return result != null ? result.booleanValue() : false;
	}	
	
}

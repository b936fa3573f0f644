/*
 * Packet of type 65590 that carries a media type code, an array of content-hash bags and the
 * screen width and height.
 */
package com.welrira.net.protocol.request;

import com.welrira.model.storage.PropertyBag;
import com.welrira.net.protocol.Packet;
import com.welrira.net.protocol.objects.ContentHash;

public final class MediaUpdateRequest extends Packet {

	/**
	 * IMAGE is the only constant, and its typeCode 0 is what gets written as "media.type".
	 */
	public static enum MediaType {
		IMAGE;
		
		public final int typeCode;
		
		private MediaType() {
			this.typeCode = 0;
		}
	}
	
	public MediaUpdateRequest() {
		super(65590);
	}
	
	public MediaUpdateRequest(MediaType type, ContentHash[] items, int screenWidth, int screenHeight) {
		this();
		// A null items array throws here, and a null type throws on the typeCode read just after.
		if (items == null) {
			throw new NullPointerException();
		}
		
		PropertyBag bag = this.getRootRecord();
		bag.putInt("media.type", type.typeCode);
		bag.putBags("item.refs", items);
		bag.putInt("screen.width", screenWidth);
		bag.putInt("screen.height", screenHeight);
	}
}

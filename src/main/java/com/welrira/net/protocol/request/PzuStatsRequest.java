/*
 * Builds message type 65623 with a variant string, a barcode content hash and an image width.
 */
package com.welrira.net.protocol.request;

import com.welrira.net.protocol.Packet;
import com.welrira.net.protocol.objects.ContentHash;

public final class PzuStatsRequest extends Packet {

	public PzuStatsRequest() {
		super(65623);
	}

	/**
	 * A null variant throws; the hash and width may be null.
	 */
	public PzuStatsRequest(String variant, ContentHash barCodeHash, Integer imageWidth) {
		this();
		// The check runs before any key is written, so a failed call leaves the record empty.
		if (variant == null) {
			throw new NullPointerException();
		}
		this.getRootRecord().putObject("variant", variant);
		this.getRootRecord().putBag("bar.code.hash", barCodeHash);
		this.getRootRecord().putObject("image.width", imageWidth);
	}

}

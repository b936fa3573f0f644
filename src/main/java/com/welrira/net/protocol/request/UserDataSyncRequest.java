/*
 * Packs up to five raw byte arrays into the root record of a request packet, each under a fixed
 * key. The no-argument constructor only sets the message type. The full constructor chains to it
 * first, so the type is set before the record is filled.
 */
package com.welrira.net.protocol.request;

import com.welrira.model.storage.PropertyBag;
import com.welrira.net.protocol.Packet;

/**
 * Uploads the user files of the old version once.
 */
public final class UserDataSyncRequest extends Packet {

	public UserDataSyncRequest() {
		super(65558);
	}

	/**
	 * Each file is sent as read; a missing one is null and left out.
	 */
	public UserDataSyncRequest(byte[] recentPoints, byte[] points, byte[] pushRegistration, byte[] usageStats, byte[] personalMessages) {
		this();
		PropertyBag bag = this.getRootRecord();
		bag.putObject("recent.points", recentPoints);
		bag.putObject("points", points);
		bag.putObject("push.registration", pushRegistration);
		bag.putObject("usage.stats", usageStats);
		bag.putObject("personal.messages", personalMessages);
	}

}

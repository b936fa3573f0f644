/*
 * Builds a request packet carrying two content hashes as nested bags, and optionally a string
 * array of languages.
 */
package com.welrira.net.protocol.request;

import com.welrira.model.storage.PropertyBag;
import com.welrira.net.protocol.Packet;
import com.welrira.net.protocol.objects.ContentHash;

public final class VoiceSampleHashRequest extends Packet {

	public VoiceSampleHashRequest() {
		super(65562);
	}

	/**
	 * Sends the hashes of the stored voice list and samples.
	 */
	public VoiceSampleHashRequest(ContentHash voicesHash, ContentHash samplesHash) {
		this();
		PropertyBag bag = this.getRootRecord();
		bag.putBag("voices.hash", voicesHash);
		bag.putBag("samples.hash", samplesHash);
	}

	/**
	 * Also names the languages whose samples are wanted.
	 */
	public VoiceSampleHashRequest(ContentHash voicesHash, ContentHash samplesHash, String[] languages) {
		// Chains to the two-hash constructor, so both hashes are always in the record before the
		// languages array is added.
		this(voicesHash, samplesHash);
		this.getRootRecord().putObject("languages", languages);
	}

}

/*
 * Requests a voice download by id alone and keeps the full VoiceInfo in target, so it is available
 * alongside the SoundResponse.
 */
package com.welrira.jobs;

import com.welrira.net.protocol.objects.VoiceInfo;
import com.welrira.net.protocol.request.IdRequest;
import com.welrira.net.protocol.errors.SoundResponse;

public final class VoiceDownloadJob extends ProtocolResponseJob<SoundResponse> {

	public final VoiceInfo target;

	public VoiceDownloadJob(VoiceInfo key) {
		// Throws NullPointerException when key is null, and only the id is sent while the whole
		// object is kept.
		super(new IdRequest(key.id), SoundResponse.class);
		this.target = key;
	}

}

/*
 * Location report packet of type 65549 on both constructors that adds a "voice.file.name" field to
 * the parent's fields.
 */
package com.welrira.net.protocol.request;

import com.welrira.net.protocol.objects.LocationList;

public final class VoiceFileRequest extends LocationReportRequest {

	public VoiceFileRequest() {
		super(65549);
	}

	public VoiceFileRequest(LocationList location, int typeId, Boolean support, String nickname, Boolean mockLocations, Boolean warningOppositeLane, Long warningId, String voiceFileName) {
		// mockLocations must be non-null, since it is unboxed here. True is passed on, while false
		// becomes null and so leaves "mock.locations" out.
		super(location, typeId, support, nickname, mockLocations.booleanValue() ? (Boolean.TRUE) : null, warningOppositeLane, warningId);
		this.getRootRecord().putObject("voice.file.name", voiceFileName);
	}

}

/*
 * Sends a VoiceFileRequest carrying a location list and report options, returns the
 * LocationReportResponse or null for any other reply, and reports its work type as SENDING_REPORT.
 */
package com.welrira.jobs;

import com.welrira.net.protocol.objects.LocationList;
import com.welrira.net.protocol.request.VoiceFileRequest;
import com.welrira.net.protocol.errors.LocationReportResponse;
import com.welrira.services.WorkIndicator;

public final class ReportSendingJob extends ProtocolResponseJob<LocationReportResponse> {
	public ReportSendingJob(int id, LocationList locationList, Boolean anonymous, Boolean firstOption, Boolean secondOption, String transportMedium, Long teleroute, String generatedFileId) {
		// Arguments are reordered for the request: the list comes before id, and transportMedium
		// comes before the two option flags.
		super(new VoiceFileRequest(locationList, id, anonymous, transportMedium, firstOption, secondOption, teleroute, generatedFileId), LocationReportResponse.class);
	}

	@Override
	protected final WorkIndicator.WorkType workType() {
		return WorkIndicator.WorkType.SENDING_REPORT;
	}
}

package com.welrira.jobs;

import com.welrira.net.protocol.objects.ClientConfig;
import com.welrira.net.protocol.request.VersionCheckRequest;
import com.welrira.net.protocol.errors.UpdateCheckRequest;

public final class HistoryJob extends ProtocolResponseJob<UpdateCheckRequest> {
	public HistoryJob(ClientConfig clientConfig) {
		super(new VersionCheckRequest(clientConfig), UpdateCheckRequest.class);
	}
}

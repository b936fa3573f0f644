package com.welrira.jobs;

import com.welrira.net.protocol.request.MarketingConsentRequest;
import com.welrira.net.protocol.errors.MmRequest;

public final class LookupJob extends ProtocolResponseJob<MmRequest> {

	public LookupJob(String reference, Boolean marketingConsent) {
		super(new MarketingConsentRequest(reference, marketingConsent), MmRequest.class);
	}

	/**
	 * This overload passes null for the middle argument of the request.
	 */
	public LookupJob(String connectionId, String sn) {
		super(new MarketingConsentRequest(connectionId, null, sn), MmRequest.class);
	}
}

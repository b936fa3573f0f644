/*
 * The two constructors build MarketingConsentRequest in different shapes. One passes a reference
 * and a boxed Boolean consent that may be null, and the other passes connectionId and sn as the
 * first and third arguments.
 */
package com.welrira.jobs;

import com.welrira.net.protocol.request.MarketingConsentRequest;
import com.welrira.net.protocol.errors.MarketingConsentResponse;

public final class MarketingConsentJob extends ProtocolResponseJob<MarketingConsentResponse> {

	public MarketingConsentJob(String reference, Boolean marketingConsent) {
		super(new MarketingConsentRequest(reference, marketingConsent), MarketingConsentResponse.class);
	}

	/**
	 * This overload passes null for the middle argument of the request.
	 */
	public MarketingConsentJob(String connectionId, String sn) {
		super(new MarketingConsentRequest(connectionId, null, sn), MarketingConsentResponse.class);
	}
}

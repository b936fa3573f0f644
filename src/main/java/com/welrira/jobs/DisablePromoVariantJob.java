/*
 * Takes no arguments, so every instance sends the same AppVariantRequest through the
 * ProtocolResponseJob base and expects an AppVariantResponse.
 */
package com.welrira.jobs;

import com.welrira.net.protocol.request.AppVariantRequest;
import com.welrira.net.protocol.errors.AppVariantResponse;

public final class DisablePromoVariantJob extends ProtocolResponseJob<AppVariantResponse> {

	public DisablePromoVariantJob() {
		// Always sends the byte variant with the value 0.
		super(new AppVariantRequest((byte) 0), AppVariantResponse.class);
	}

}

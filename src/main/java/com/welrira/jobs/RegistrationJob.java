/*
 * Registers an account by sending a RegistrationRequest and expecting an
 * AccountRegistrationResponse. The request is built in an anonymous RequestSource, so the
 * RegistrationMode flags and the context handler's title are read when the job performs, not when
 * it is constructed. name exposes the connection id.
 */
package com.welrira.jobs;

import com.welrira.RegistrationMode;
import com.welrira.net.protocol.Packet;
import com.welrira.net.protocol.objects.ClientConfig;
import com.welrira.net.protocol.objects.ClientConnectionType;
import com.welrira.net.protocol.objects.SsoTokens;
import com.welrira.net.protocol.request.RegistrationRequest;
import com.welrira.net.protocol.errors.AccountRegistrationResponse;
import com.welrira.services.context.ContextHandler;
import com.welrira.utils.Formatter;

public final class RegistrationJob extends ProtocolJob<AccountRegistrationResponse> {

	public final String name;

	public RegistrationJob(final ClientConfig clientConfig, final String connectionId, final String ssoConfig, final SsoTokens ssoTokens,
						   final ContextHandler contextHandler, final String sn, final String msisdn, final String referralCode,
						   final String nickname, final boolean privacyPolicy, final Boolean renewOffers, final String brand,
						   final ClientConnectionType type) {
		super(new RequestSource() {

			@Override
			public Packet buildRequest() {
				String email;
				boolean pp;

				// MSISDN is tested before EMAIL, and the first whose msisdn field is true picks
				// the mode string; if neither is set the string is std. Only the EMAIL branch
				// forwards the privacy policy choice, and the others send false.
				if (RegistrationMode.MSISDN.msisdn) {
					email = "msisdn";
					pp = false;
				} else if (RegistrationMode.EMAIL.msisdn) {
					email = "email";
					pp = privacyPolicy;
				} else {
					email = "std";
					pp = false;
				}

				// A blank sn is sent as null; two other arguments are always null and one boolean
				// is always false.
				return new RegistrationRequest(clientConfig, connectionId, pp, false, email, null, contextHandler.getTitle(), ssoTokens, Formatter.isNotBlank(sn) ? sn : null, msisdn, ssoConfig, referralCode, nickname, renewOffers, null, brand, type);
			}
		}, AccountRegistrationResponse.class);
		this.name = connectionId;
	}

}

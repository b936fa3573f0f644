/*
 * Builds message type 65537 from seventeen arguments describing the account and the client. The
 * config and SSO tokens are nested as bags, beside two primitive flags, string fields such as
 * email, msisdn, password and brand, an optional login flag and an optional connection type.
 */
package com.welrira.net.protocol.request;

import com.welrira.model.storage.PropertyBag;
import com.welrira.net.protocol.Packet;
import com.welrira.net.protocol.objects.ClientConfig;
import com.welrira.net.protocol.objects.ClientConnectionType;
import com.welrira.net.protocol.objects.SsoTokens;

/**
 * Message sent from the client application to register, or to log in with an existing account
 */
public final class RegistrationRequest extends Packet {

	public RegistrationRequest() {
		super(65537);
	}

	/**
	 * The eula flag travels as in the login request. Null values are left out; the connection type
	 * is sent as its code.
	 */
	public RegistrationRequest(
			ClientConfig config,
			String email,
			boolean skipVerification,
			boolean eula,
			String mode,
			String msisdn,
			String title,
			SsoTokens tokenSet,
			String referrer,
			String serviceCode,
			String nickname,
			String serviceId,
			String password,
			Boolean login,
			String brand,
			String id,
			ClientConnectionType connectionType) {

		this();
		PropertyBag bag = this.getRootRecord();
		bag.putBag("config", config);
		bag.putObject("email", email);
		// skipVerification and eula are primitives, so they cannot be null and are passed on every
		// call.
		bag.putBoolean("skip.verification", skipVerification);
		bag.putBoolean("eula", eula);
		bag.putObject("mode", mode);
		bag.putObject("msisdn", msisdn);
		bag.putObject("title", title);
		bag.putBag("token.set", tokenSet);
		bag.putObject("referrer", referrer);
		bag.putObject("service.code", serviceCode);
		bag.putObject("nickname", nickname);
		bag.putObject("service.id", serviceId);
		// The password is written under the shorter key "pass".
		bag.putObject("pass", password);
		bag.putObject("login", login);
		bag.putObject("brand", brand);
		bag.putObject("id", id);
		// Only the connection type's code is written, and only when a type is given.
		if (connectionType != null) {
			bag.putObject("connection.type", connectionType.code);
		}
	}

}

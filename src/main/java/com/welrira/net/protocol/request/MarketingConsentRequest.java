/*
 * Builds message type 65552 with an email and a marketing consent flag. The three-argument
 * constructor chains to the two-argument one and then adds a nickname, so all three keys share one
 * root record.
 */
package com.welrira.net.protocol.request;

import com.welrira.model.storage.PropertyBag;
import com.welrira.net.protocol.Packet;

public final class MarketingConsentRequest extends Packet {

	public MarketingConsentRequest() {
		super(65552);
	}

	/**
	 * The consent may be null, which leaves it out.
	 */
	public MarketingConsentRequest(String email, Boolean marketingConsent) {
		this();
		PropertyBag bag = this.getRootRecord();
		bag.putObject("email", email);
		bag.putObject("mktg.consent", marketingConsent);
	}

	public MarketingConsentRequest(String email, Boolean marketingConsent, String nickname) {
		this(email, marketingConsent);
		this.getRootRecord().putObject("nickname", nickname);
	}

}

/*
 * Static factory for an ACTION_SENDTO intent with an smsto URI and the message in the sms_body
 * extra.
 */
package com.welrira.services.messaging;

import android.content.Intent;
import android.net.Uri;

/**
 * Builds the intent that opens the SMS app with a message ready to send.
 */
public final class SmsIntentFactory {

	private SmsIntentFactory() {
	}

	/**
	 * A null address leaves the recipient for the user to choose in the SMS app.
	 */
	public static Intent createSmsIntent(String message, String address) {
		return new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + (address != null ? address : ""))).putExtra("sms_body", message);
	}
}

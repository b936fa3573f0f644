/*
 * Pairs a response code with a message that always includes that code's BillingHelper description;
 * isSuccess is true only for code 0.
 */
package com.welrira.services.market;

/**
 * The outcome of a billing operation: a Play billing response code (0 is success; negative codes
 * are the helper's own) and a message describing it.
 */
public final class BillingResult {

	public final int responseCode;

	public final String message;

	public BillingResult(int responseCode, String message) {
		this.responseCode = responseCode;
		// A blank message is replaced by the description alone, so -1005 gives "-1005:User
		// cancelled". Otherwise the description is appended, as in "msg (response: 7:Item Already
		// Owned)".
		if (message == null || message.trim().length() == 0) {
			this.message = BillingHelper.getResponseDesc(responseCode);
		} else {
			this.message = message + " (response: " + BillingHelper.getResponseDesc(responseCode) + ")";
		}
	}

	public final boolean isSuccess() {
		return responseCode == BillingHelper.BILLING_RESPONSE_RESULT_OK;
	}

	@Override
	public final String toString() {
		return "BillingResult: " + message;
	}
}

/*
 * Checked exception for failed billing operations; the result's message also becomes the exception
 * message.
 */
package com.welrira.services.market;

/**
 * A billing operation that failed, with the result that tells why.
 */
public class IabException extends Exception {

	public final BillingResult result;

	public IabException(BillingResult result) {
		super(result.message);
		this.result = result;
	}
}

/*
 * Checked exception for failed negotiation, optionally carrying a message text.
 */
package com.welrira.net.protocol;

public class NegotiationException extends Exception {
    public NegotiationException() {
    }

    public NegotiationException(String message) {
        super(message);
    }
}

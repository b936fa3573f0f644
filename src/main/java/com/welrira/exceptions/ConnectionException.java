/*
 * Job error for connection failures, carrying a message resource and an optional hint about the
 * network.
 */
package com.welrira.exceptions;

import com.welrira.Orange.R;

public class ConnectionException extends JobException {
    private static final long serialVersionUID = -990300508483146234L;

    /**
     * Three-valued: null whenever a constructor without a hint was used, including the default
     * one.
     */
    public final Boolean networkHint;

    public ConnectionException(int messageResId, Boolean networkHint) {
        super(messageResId);
        this.networkHint = networkHint;
    }

    public ConnectionException(int messageResId) {
        this(messageResId, null);
    }

    public ConnectionException() {
        this(R.string.error_network_connection);
    }
}

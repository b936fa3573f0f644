/*
 * Connection error with a fixed roaming message; the private constructor leaves the parameterless
 * one as the only way in, so the hint is always null.
 */
package com.welrira.exceptions;

import com.welrira.Orange.R;

public class RoamingException extends ConnectionException {
    private static final long serialVersionUID = -244039574589984672L;

    public RoamingException() {
        this(R.string.info_roaming_gprs);
    }

    private RoamingException(int messageResId) {
        super(messageResId);
    }
}

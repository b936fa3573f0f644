/*
 * A remote-service error with no detail whose description is always the empty string.
 */
package com.welrira.exceptions;

import android.content.res.Resources;

public class AppMarketException extends RemoteServiceException {

    public AppMarketException() {
        super(-1);
    }

    /**
     * Overriding the lookup means the -1 resource id handed to the base is never resolved.
     */
    @Override
    public final String describe(
            final Resources resources
    ) {
        return "";
    }

}

/*
 * Job error for a failed remote call that may hold the server's error response and prefers that
 * response's localized text when describing itself.
 */
package com.welrira.exceptions;

import android.content.res.Resources;

import com.welrira.Orange.R;
import com.welrira.net.protocol.errors.ErrorResponse;
import com.welrira.utils.Formatter;

public class RemoteServiceException extends JobException {

    private static final long serialVersionUID = 3903534940411353217L;

    /**
     * Null only when built through the resource-id constructor.
     */
    public final ErrorResponse detail;

    public RemoteServiceException(ErrorResponse detail) {
        super(R.string.remote_service_error);
        // This constructor requires a response; callers without one use the resource-id
        // constructor.
        if (detail == null) {
            throw new NullPointerException();
        }
        this.detail = detail;
    }

    public RemoteServiceException(int messageResId) {
        super(messageResId);
        this.detail = null;
    }

    @Override
    public String describe(Resources resources) {
        String description;
        if (detail == null) {
            description = super.describe(resources);
        } else {
            description = detail.getLocMsg();
            // When the localized text is rejected, the generic remote-service text is returned
            // with the error number appended directly after it.
            if (!Formatter.isNotBlank(description)) {
                description = super.describe(resources) + detail.getErrno();
            }
        }
        return description;
    }

    @Override
    public String getMessage() {

        final String standardMessage = super.getMessage();
        return standardMessage;
    }
}

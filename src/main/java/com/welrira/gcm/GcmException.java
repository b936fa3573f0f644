/*
 * Job error for GCM failures that keeps a numeric error code and shows the gcm_error string
 * resource.
 */
package com.welrira.gcm;

import com.welrira.Orange.R;
import com.welrira.exceptions.JobException;

public class GcmException extends JobException {

    private final int errorCode;

    public GcmException(int errorCode) {
        super(R.string.gcm_error);
        this.errorCode = errorCode;
    }
}

/*
 * Base failure for jobs that stores only a string resource id and turns it into text on demand, so
 * the message follows whatever resources are passed in.
 */
package com.welrira.exceptions;

import android.content.Context;
import android.content.res.Resources;

public class JobException extends Exception {

    private static final long serialVersionUID = -7793511012345921068L;
    private final int messageResId;

    public JobException(int messageResId) {
        this.messageResId = messageResId;
    }

    /**
     * Routes through the Resources overload, so subclasses need to override only that one to
     * change every description.
     */
    public final String describe(Context context) {
        return describe(context.getResources());
    }

    public String describe(Resources resources) {
        return resources.getString(this.messageResId);
    }

    protected int getMessageResId() {
        return messageResId;
    }

}

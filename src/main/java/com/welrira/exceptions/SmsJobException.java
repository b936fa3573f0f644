/*
 * Job error for SMS work whose only addition is exposing the stored message resource id as public
 * and final.
 */
package com.welrira.exceptions;

public class SmsJobException extends JobException {

    private static final long serialVersionUID = 7689526327188791987L;

    public SmsJobException(int messageResId) {
        super(messageResId);
    }

    @Override
    public final int getMessageResId() {
        return super.getMessageResId();
    }
}

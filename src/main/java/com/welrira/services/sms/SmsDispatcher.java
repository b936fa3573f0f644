/*
 * Hands a text to some sender and returns a long message id.
 */
package com.welrira.services.sms;

public interface SmsDispatcher {
    long sendSms(String phoneNumber, String message);
}

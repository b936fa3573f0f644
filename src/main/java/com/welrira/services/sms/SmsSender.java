/*
 * Sends SMS by opening the device's messaging app with an smsto: intent, through an inner
 * dispatcher that SmsSender delegates to. Because the app does the sending, the dispatcher posts
 * an unknown-status broadcast on the main thread and returns -1 as the message id.
 */
package com.welrira.services.sms;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

public final class SmsSender implements SmsDispatcher {

    private static final String logTag = SmsSender.class.getSimpleName();

    Context context;
    SmsDispatcher dispatcher;

    public SmsSender(Context context) {
        this.context = context;
        this.dispatcher = new IntentSmsDispatcher();
    }

    @Override
    public final long sendSms(String phoneNumber, String message) {
        return dispatcher.sendSms(phoneNumber, message);
    }

    private final class IntentSmsDispatcher implements SmsDispatcher {

        @Override
        public final long sendSms(final String phoneNumber, final String message) {
            // Keeps a colon out of the smsto: URI built below by throwing
            // IllegalArgumentException.
            if (phoneNumber.indexOf(':') != -1) {
                throw new IllegalArgumentException();
            }

            final Uri smsUri = Uri.parse("smsto:" + phoneNumber);
            final Intent intent = new Intent(Intent.ACTION_SENDTO, smsUri);
            intent.putExtra("sms_body", message);
            // startActivity from a context that is not an Activity requires
            // FLAG_ACTIVITY_NEW_TASK.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);

            // The send result is unknown when the SMS app is used, so report an unknown status.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    context.sendBroadcast(SmsStatusReceiver.createUnknownStatusIntent(context));
                }
            });

            String tag = logTag;
            Object[] logArgs = {phoneNumber, message};
            return -1;
        }
    }
}

/*
 * Translates SMS status broadcasts into one in-app LocalBroadcastManager action, and builds the
 * intents and filters the rest of the app uses. Actions are prefixed with the package name.
 * SMS_SEND, SMS_DELIVERY and SMS_UNKNOWN_STATUS, registered through createStatusFilter, reach
 * onReceive, which forwards the send and unknown outcomes to listeners registered with
 * createSmsFilter. Each forwarded intent carries message.id and message.result.
 */
package com.welrira.services.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;

import com.welrira.services.core.logs.ClientEventLogger;
import com.welrira.services.core.logs.LogCategory;
import com.welrira.utils.Formatter;

public final class SmsStatusReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        ClientEventLogger.getInstance().log(LogCategory.SYSTEM, "Broadcasting", "SMSSendReceiver onReceive called %s", this);
        String action = intent.getAction();

        // Defaults to -1 when the broadcast carries no id; createUnknownStatusIntent also sets -1.
        long messageId = intent.getLongExtra("message.id", -1);

        if ((context.getPackageName() + ".SMS_SEND").equals(action)) {
            final Intent localIntent = new Intent(localBroadcastAction(context))
                    .putExtra("message.id", messageId)
                    .putExtra("message.result", getResultCode());
            LocalBroadcastManager.getInstance(context).sendBroadcast(localIntent);
        } else if ((context.getPackageName() + ".SMS_DELIVERY").equals(action)) {
            // Delivery reports are not forwarded.
        } else if ((context.getPackageName() + ".SMS_UNKNOWN_STATUS").equals(action)) {
            final Intent localIntent = new Intent(localBroadcastAction(context))
                    .putExtra("message.id", messageId)
                    .putExtra("message.result", Integer.MIN_VALUE);
            LocalBroadcastManager.getInstance(context).sendBroadcast(localIntent);
        }
    }

    public static Intent createUnknownStatusIntent(Context context) {
        return new Intent(context.getPackageName() + ".SMS_UNKNOWN_STATUS")
                .putExtra("message.id", -1L);
    }

    public static Intent createSmsIntent(String message, String phoneNumber) {

        Intent intent = new Intent(
                Intent.ACTION_SENDTO,
                Uri.parse("sms:" + (Formatter.isNotBlank((CharSequence) phoneNumber) ? phoneNumber : ""))
        )
                .putExtra(Intent.EXTRA_TEXT, message)
                .putExtra("sms_body", message);

        if (Formatter.isNotBlank((CharSequence) phoneNumber)) {
            intent.putExtra("address", phoneNumber);
        }

        return intent;
    }

    public static IntentFilter createSmsFilter(Context context) {
        return new IntentFilter(localBroadcastAction(context));
    }

    public static IntentFilter createStatusFilter(Context context) {
        final IntentFilter result = new IntentFilter();
        result.addAction(context.getPackageName() + ".SMS_DELIVERY");
        result.addAction(context.getPackageName() + ".SMS_SEND");
        result.addAction(context.getPackageName() + ".SMS_UNKNOWN_STATUS");
        return result;
    }

    private static String localBroadcastAction(Context context) {
        return context.getPackageName() + ".SMS_LOCAL_BROADCAST";
    }
}

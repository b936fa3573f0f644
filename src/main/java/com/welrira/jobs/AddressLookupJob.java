package com.welrira.jobs;

import android.content.Context;

import com.welrira.exceptions.SmsJobException;
import com.welrira.net.protocol.objects.PurchaseProduct;
import com.welrira.net.protocol.objects.SmsMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends every SMS message of the given product and collects the results.
 * 
 */
public final class AddressLookupJob extends AbstractSmsJob<List<AbstractSmsJob.SmsJobResultType>> {
    
	public final PurchaseProduct request;

	public AddressLookupJob(Context context, PurchaseProduct request) {
		super(context);
		this.request = request;
	}

	@Override
    public final List<SmsJobResultType> perform() throws SmsJobException {
        SmsMessage message;
        
        // An SMS array of length zero yields an empty result list.
        int length = request.sms.length;
        List<SmsJobResultType> results = new ArrayList<SmsJobResultType>(length);
        
        for (int i = 0; i < length; i++) {
            message = request.sms[i];
            
            // Blocks up to 30 seconds per message; a failure throws and stops the remaining
            // messages.
            results.add(sendAndWait(message.number, message.content));

            // Checked after each send, so the message in progress always finishes first.
            if (cancelled) {
                break;
            }
        }
        
		return results;
    }
}

package com.welrira.jobs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.SmsManager;

import com.welrira.Orange.R;
import com.welrira.exceptions.SmsJobException;
import com.welrira.services.sms.SmsDispatcher;
import com.welrira.services.sms.SmsSender;
import com.welrira.services.sms.SmsStatusReceiver;

/**
 * Client job scheduling one or more SMS messages and waiting for the status
 * information.
 * 
 */
public abstract class AbstractSmsJob<V> extends BaseJob<V> {

	/**
	 * Not used in the code shown here.
	 */
	private static final String TAG = AbstractSmsJob.class.getSimpleName();
	
	/** SMS dispatcher used to send the messages */
	protected final SmsDispatcher smsService;
	
	/** Current application context */
	protected final Context context;
	
	/** Broadcast manager, used to deliver SMS status messages */
	protected final LocalBroadcastManager broadcastManager;
	
	/** Result holder, used to deliver SMS sending results */
	private final ResultHolder result = new ResultHolder();

	/** Local lock for notification waiting */
    protected final Object lock = new Object();
    
    /** ID of a currently sending message */
    protected volatile long messageId = -1;

    /**
     * Status codes for the job completion
     * 
     */
    public static enum SmsJobResultType {
    	
    	/**
    	 * Code -1 matches Activity.RESULT_OK, the code for a successful send.
    	 */
    	OK(-1, null),
    	NO_SERVICE(SmsManager.RESULT_ERROR_NO_SERVICE, R.string.sms_no_service),
    	RADIO_OFF(SmsManager.RESULT_ERROR_RADIO_OFF, R.string.sms_radio_off),
    	/**
    	 * No message resource, so a GENERIC failure throws SmsJobException with a null resource
    	 * id.
    	 */
    	GENERIC(SmsManager.RESULT_ERROR_GENERIC_FAILURE, null),
    	FORBIDDEN(SmsManager.RESULT_ERROR_LIMIT_EXCEEDED, R.string.sms_forbidden),
    	/**
    	 * MIN_VALUE is a sentinel no real status code uses; sendAndWait counts it as success.
    	 */
    	UNKNOWN_STATE(Integer.MIN_VALUE, null);
    	
    	/** Constant representing the status code delivered with the SMS status broadcast */
    	private int code;
    	
    	/** String resource identifier for message to be presented to the user */ 
    	Integer messageResId;

		private SmsJobResultType(int code, Integer messageResId) {
			this.code = code;
			this.messageResId = messageResId;
		}
		
		/** 
		 * Returns a {@link SmsJobResultType} based on the result code received
		 * from the intent. If specified status is not known to the system, a null
		 * will be returned.
		 */
		public static SmsJobResultType fromCode(int code) {
			// Linear search; the first constant whose code matches wins.
			for (SmsJobResultType type : values())
				if (type.code == code)
					return type;
			
			return null;
		}
    }
    
    /**
     * Result holder object.
     */
    public static final class ResultHolder {
    	
    	/** Holder 'payload' */
    	SmsJobResultType type;
    }
    
    /** 
     * Receiver which takes care of the SMS status messages, assigning them to the {@link #result} instance.
     */
	protected final BroadcastReceiver resultReceiver = new BroadcastReceiver() {
		@Override
		public final void onReceive(Context c, Intent intent) {
			synchronized (lock) {
			    // Boxed so that a missing extra is kept apart from a real code.
			    final Integer status;
			    
				if (intent.hasExtra("message.result")) {
				    // Default 0 only applies if the extra is absent, and hasExtra has already
				    // ruled that out.
				    status = intent.getIntExtra("message.result", 0);
				} else {
				    status = null;
				}
				
				// A missing id reads as -1.
				long messageId = intent.getLongExtra("message.id", -1);

				// With messageId at -1 no send is being tracked, so any status is accepted;
				// otherwise only the status for the current message counts.
				if (AbstractSmsJob.this.messageId == -1 || messageId == AbstractSmsJob.this.messageId) {
				    // A missing status and codes not in the table give null, which the waiter
				    // reports as a timeout.
				    result.type = status == null ? null : SmsJobResultType.fromCode(status);
				    lock.notifyAll();
				}
			}
		}
	};
    
    /** 
     * Creates the job.
     * @param context The parent application context
     */
    public AbstractSmsJob(Context context) {
		this.context = context;
		
		// Status broadcasts are local to the app, so this receiver gets only in-process intents.
		this.broadcastManager = LocalBroadcastManager.getInstance(context);
		// Uses the application context so the sender does not keep an Activity alive.
		this.smsService = new SmsSender(context.getApplicationContext());
    }
    
    /**
     * Sends a SMS message to {@code number}, its delivery is signalled using the {@link #result} object
     * and the given {@link #lock} lock.
     * 
     * @param number Destination number
     * @param content Message content
     * @return An instance of {@link SmsJobResultType} describing the operation result.
     * @throws SmsJobException Thrown in case of sending or receipt errors.
     */
    protected final SmsJobResultType sendAndWait(String number, String content) throws SmsJobException {
    	// Registered before sending so a status that comes back quickly is not lost.
    	broadcastManager.registerReceiver(resultReceiver, SmsStatusReceiver.createSmsFilter(context));
		
    	try {
    		synchronized (lock) {
    			// Cleared under the lock before the send, so a result from an earlier message
    			// cannot be read as this one.
    			result.type = null;
				// The lock is held from sending until wait releases it, so the receiver cannot
				// notify before this thread is waiting.
				messageId = smsService.sendSms(number, content);
	    	
				// wait up to 30 seconds for the status broadcast
				lock.wait(30000L);
	    	
				// Still null after the wait means a timeout, a wakeup from cancel, or an unknown
				// code.
				if (result.type == null) {
					throw new SmsJobException(R.string.sms_timeout);
				} else if (result.type == SmsJobResultType.OK || result.type == SmsJobResultType.UNKNOWN_STATE) {
					return result.type;
				} else {
					throw new SmsJobException(result.type.messageResId);
				}
			}
		} catch (InterruptedException e) {
			// The interrupt flag is restored and the send is reported as failed.
			e.printStackTrace();
			Thread.currentThread().interrupt();
		} finally {
			// Always unregistered, whether the send succeeded, threw or was interrupted.
			broadcastManager.unregisterReceiver(resultReceiver);
    	}
    	
    	throw new SmsJobException(R.string.sms_timeout);
    }
    
    @Override
    public final synchronized void cancel() {
    	// Wakes a thread blocked in sendAndWait so cancelling does not have to wait out the 30
    	// seconds.
    	super.cancel();
        synchronized (lock) {
            lock.notifyAll();
		}
    }
}

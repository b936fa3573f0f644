/*
 * Tells the user that sending an SMS is needed, and reports to the host's SmsDialogListener when
 * the dialog closes, however that happens. The OK, cancel and dismiss listeners, and the
 * fragment's own onDismiss, all route into notifyClosed. The closed flag lets only the first of
 * these calls through.
 */
package com.welrira.ui.activity.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.welrira.Orange.R;
import com.welrira.view.AlertDialogBuilder;

public final class SmsNecessityDialog extends BaseDialog {

	private SmsDialogListener listener;

	private boolean closed;

	@Override
	@NonNull
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The flag is reset on each build, so a re-created dialog reports its own close.
		closed = false;
		AlertDialogBuilder builder = new AlertDialogBuilder(this.getContext());
		// The builder's dismiss listener is only set from API 17 on; on older versions the
		// fragment's onDismiss below covers dismissal.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			builder.setOnDismissListener(new SmsDismissListener(this));
		}
		return	builder.setMessage(R.string.sms_sending_necessity)
				 	   .setOnCancelListener(new SmsCancelListener(this))
				 	   .setPositiveButton(R.string.ok, new SmsOkListener(this))
				 	   .create();
	}

	/**
	 * OK, cancel and dismiss all reach the host's onClosed, but one close calls it only
	 * once.
	 */
	final void notifyClosed() {
		if (closed) {
			return;
		}
		closed = true;
		if (listener != null) {
			listener.onClosed();
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		notifyClosed();
	}

	public interface SmsDialogListener {
		void onClosed();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must implement SmsDialogListener, or this cast throws when the dialog is
		// attached.
		listener = (SmsDialogListener) activity;
	}

}

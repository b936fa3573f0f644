/*
 * Packet session that keeps the most recent ErrorResponse so a caller can turn it into an
 * exception later. It also holds static helpers that show a job error as a toast and decide
 * whether an error number is retryable.
 */
package com.welrira.services.remote;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.welrira.Orange.R;
import com.welrira.exceptions.JobException;
import com.welrira.exceptions.RemoteServiceException;
import com.welrira.net.protocol.AbstractPacketSession;
import com.welrira.net.protocol.Packet;
import com.welrira.net.protocol.errors.ErrorResponse;
import com.welrira.utils.Formatter;

public final class ErrorResponseHandler extends AbstractPacketSession {

	/**
	 * Only handle writes this field, and it only replaces one error with a newer one. Once an
	 * error has arrived, every later throwIfError call throws.
	 */
	private ErrorResponse lastError;

	@Override
	public final void handle(Packet message) {
		if (message instanceof ErrorResponse) {
			this.lastError = (ErrorResponse) message;
		}

	}

	public final void throwIfError(RemoteConnection connection) throws RemoteServiceException {
		final ErrorResponse response = this.lastError;
		if (response != null) {
			// When the error asks for it, the connection is closed before the exception is thrown.
			if (response.isClose()) {
				connection.close();
			}

			throw new RemoteServiceException(response);
		}

	}

	public static void showError(JobException jobException, Context context, boolean safeMode) {
		String errorMessage = jobException == null ? null : jobException.describe(context);
		Toast toast;
		// A null job, or a blank description, falls back to the generic network-connection
		// message.
		if (Formatter.isNotBlank(errorMessage)) {
			toast = Toast.makeText(context, errorMessage, Toast.LENGTH_LONG);
		} else {
			toast = Toast.makeText(context, R.string.error_network_connection, Toast.LENGTH_LONG);
		}

		if (safeMode) {
			// In safe mode the toast moves to the top center and keeps its current offsets.
			toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP, toast.getXOffset(), toast.getYOffset());
		}

		toast.show();
	}


	public static boolean isRetryableError(Integer errno) {
		// The null check comes first, so unboxing cannot fail. Null, 14 and 10 count as retryable,
		// which are the same two numbers AuthorizedConnection closes on.
		return	errno == null || errno == 14 || errno == 10;
	}
}

/*
 * Shows a non-cancelable information message built from a string and an optional error response.
 * When the stored order prompt yields a provider group, the dialog asks yes or no: yes hands the
 * group to the host's onResult, and no calls onDeclined. Otherwise a single OK button reports the
 * stored error code, or null, to onSelected. Each dismissal also notifies the host through
 * onDismissed.
 */
package com.welrira.ui.activity.map.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.welrira.Orange.R;
import com.welrira.net.protocol.errors.ErrorResponse;
import com.welrira.net.protocol.objects.ProviderGroup;
import com.welrira.ui.activity.dialogs.DialogHost;
import com.welrira.ui.activity.dialogs.ManagedDialog;
import com.welrira.utils.DataChunkParcelable;
import com.welrira.view.AlertDialogBuilder;

public final class MessageDialog extends ManagedDialog {
	private static String messageArgument = "param.message";
	private static String errorCodeArgument = "param.error_code";
	private static String servicePackagesArgument = "param.service_packages";
	
	/**
	 * The error code and order prompt are stored only when errorResponse is non-null; the message
	 * is stored in every case.
	 */
	public static MessageDialog newInstance(String message, ErrorResponse errorResponse) {
		MessageDialog result = new MessageDialog();
		
		Bundle arguments = new Bundle();
		arguments.putString(messageArgument, message);
		if (errorResponse != null) {
			arguments.putInt(errorCodeArgument, errorResponse.getErrno());
			arguments.putParcelable(servicePackagesArgument, DataChunkParcelable.fromBuilder(errorResponse.getOrderPrompt()));
		}
		result.setArguments(arguments);
		
		return result;
	}

	@Override
	public final Dialog onCreateDialog(Bundle state) {
		AlertDialogBuilder builder = new AlertDialogBuilder(this.getActivity());
		builder.setTitle(R.string.information)
			.setMessage(this.getArguments().getString(messageArgument));
				
		// The group is rebuilt from the arguments instead of captured, so the buttons still work
		// when the fragment is recreated from its arguments.
		final ProviderGroup providerGroup = ProviderGroup.fromStorage(DataChunkParcelable.readFromBundle(getArguments(), servicePackagesArgument));
		if (providerGroup != null) {
			builder
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						
						getDialogHost().onResult(providerGroup);
					}
				})
				.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						
						DialogHost host = getDialogHost();
						// The error code is computed here but not passed to onDeclined.
						Integer errorCode = getArguments().containsKey(errorCodeArgument) ?
								getArguments().getInt(errorCodeArgument) : null;
						host.onDeclined();
					}
				});
		} else {
			builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					
					// containsKey separates a missing error response (null) from a stored code,
					// because getInt returns 0 for a missing key.
					Integer errorCode = getArguments().containsKey(errorCodeArgument) ?
						getArguments().getInt(errorCodeArgument) : null;
					getDialogHost().onSelected(errorCode);
				}
			});
		}
		
		// Back presses and outside taps cannot close the dialog, so the user has to pick a button.
		this.setCancelable(false);
		
		return builder.create();
	}
	
	@Override
	public final void onDismiss(DialogInterface dialog) {
		// The null check covers a dismissal that happens while no host is attached.
		DialogHost host = this.getDialogHost();
		if (host != null) {
			host.onDismissed();
		}
		
		super.onDismiss(dialog);
	}
}

/*
 * Asks whether to save a modified route and offers Yes, No and Cancel. Yes and No are handed to
 * the host activity, which must implement RouteModifiedListener or the cast in the click handler
 * fails.
 */
package com.welrira.ui.activity.dialogs;

import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.os.Bundle;

import com.welrira.Orange.R;
import com.welrira.view.AlertDialogBuilder;

public final class RouteModifiedDialog extends BaseDialog {

	public static RouteModifiedDialog newInstance() {
		return new RouteModifiedDialog();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Builder b = new AlertDialogBuilder(getActivity());
		b.setTitle(R.string.route_modified_title);
		b.setMessage(R.string.route_modified_question);
		b.setPositiveButton(R.string.yes, new OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// A dismiss is only requested here when onSave returns true.
				if (((RouteModifiedListener) getActivity()).onSave()) {
					dialog.dismiss();
				}
			}
		});
		b.setNeutralButton(R.string.no, new OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				((RouteModifiedListener) getActivity()).onDiscard();
				dialog.dismiss();
			}
		});
		// Cancel has no listener, so the default button behaviour closes the dialog without
		// telling the host.
		b.setNegativeButton(R.string.cancel, null);
		return b.create();
	}

	public interface RouteModifiedListener {

		boolean onSave();

		void onDiscard();
	}

}

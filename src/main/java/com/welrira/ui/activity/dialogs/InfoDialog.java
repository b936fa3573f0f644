/*
 * Shows a title and a text message, passed in through newInstance's arguments, with a single OK
 * button. Pressing OK and cancelling both report DIALOG_SIMPLE_INFO with a null value to the host
 * activity, but only when that host implements SettingsDialogCallback. onAttach captures that host
 * before the dialog is built.
 */
package com.welrira.ui.activity.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welrira.Orange.R;
import com.welrira.ui.activity.menus.SettingsDialogHelper;
import com.welrira.ui.activity.menus.settings.SettingsDialogCallback;
import com.welrira.view.AlertDialogBuilder;

public final class InfoDialog extends BaseDialog {

	public InfoDialog() {}

	/**
	 * Stays null when the host activity does not implement SettingsDialogCallback, and then OK and
	 * cancel report nothing.
	 */
	private SettingsDialogCallback listener;
	private TextView infoView;

	@SuppressLint("InflateParams")
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialogBuilder b = new AlertDialogBuilder(getActivity());
		final View view = this.getActivity().getLayoutInflater().inflate(R.layout.simple_info_dialog, null);
		b.setView(view);
		// Title and text are read back from the arguments bundle filled by newInstance under
		// PARAM_TITLE and PARAM_TEXT.
		b.setTitle(getArguments().getString(PARAM_TITLE));
		infoView = ((TextView) view.findViewById(R.id.info_tv));
		infoView.setText(getArguments().getString(PARAM_TEXT));
		b.setPositiveButton(R.string.ok, new OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				notifyListener();
			}
		});

		return b.create();
	}

	public static InfoDialog newInstance(String title, String text) {
		InfoDialog dialog = new InfoDialog();
		Bundle args = new Bundle();
		args.putString(PARAM_TITLE, title);
		args.putString(PARAM_TEXT, text);
		dialog.setArguments(args);
		return dialog;
	}

	/**
	 * Null-guarded because the host need not implement SettingsDialogCallback.
	 */
	private void notifyListener() {
		if (listener != null) {
			listener.onResult(SettingsDialogHelper.DIALOG_SIMPLE_INFO, null);
		}
	}

	/**
	 * Cancelling reports the same result as OK, so the host sees one outcome whichever way the
	 * dialog is left.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		notifyListener();
		super.onCancel(dialog);
	}

	/**
	 * These bundle keys are shared by newInstance, which writes the values, and onCreateDialog,
	 * which reads them.
	 */
	private static final String PARAM_TITLE = "info.title_param";
	private static final String PARAM_TEXT = "info.text_param";

	@Override
	public void onAttach(Activity activity) {
		if (activity instanceof SettingsDialogCallback) {
			listener = (SettingsDialogCallback) activity;
		}
		super.onAttach(activity);
	}
}

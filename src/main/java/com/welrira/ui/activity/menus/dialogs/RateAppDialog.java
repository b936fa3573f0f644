/*
 * Asks the user to rate the app and reports the choice to the hosting activity, if that activity
 * implements RateAppListener. Rate calls onRate and decline calls onDecline. Remind-later,
 * cancelling, the Back key and dismissAllowingStateLoss all call onCancel. The prompt text comes
 * from a resource whose placeholders are replaced with the app name and an accent color.
 */
package com.welrira.ui.activity.menus.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.welrira.Orange.R;
import com.welrira.ui.activity.dialogs.BaseDialog;
import com.welrira.view.AlertDialogBuilder;

public final class RateAppDialog extends BaseDialog {

	private RateAppListener listener;

	@Override
	@NonNull
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		LayoutInflater inflater = getActivity().getLayoutInflater();
		View view = inflater.inflate(R.layout.app_rate_dialog_prompt, null);

		AlertDialogBuilder builder = new AlertDialogBuilder(getActivity());
		TextView contentView = (TextView) view.findViewById(R.id.content);
		builder.setView(view);

		final String appRatePrompt = getResources().getString(R.string.rate_app_prompt);
		final String appRatePromptFormatted = appRatePrompt.replace("[brand_name]", getResources().getString(R.string.name));
		// The mask drops the alpha byte so that only RGB is formatted, so 0xFF3366CC becomes
		// "#3366CC" in the HTML.
		final int color = 0xFFFFFF & getResources().getColor(R.color.navi_accented);
		final String html = appRatePromptFormatted.replace("[brand_color]", String.format("#%06X", color));
		contentView.setText(Html.fromHtml(html));

		builder.setPositiveButton(R.string.rate_app_dialog, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (listener != null) {
					listener.onRate();
				}
			}
		});

		builder.setNeutralButton(R.string.remind_later, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (listener != null) {
					listener.onCancel();
				}
			}
		});

		builder.setNegativeButton(R.string.do_not_want_to_rate, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (listener != null) {
					listener.onDecline();
				}
			}
		});

		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				if (listener != null) {
					listener.onCancel();
				}
			}
		});

		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Acts only on key release. It dismisses through the overridden
				// dismissAllowingStateLoss, which reports onCancel, and it returns true to consume
				// the key.
				if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
					dismissAllowingStateLoss();
					return true;
				}
				return false;
			}
		});
		this.setCancelable(false);
		return builder.create();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The listener is optional. Without it, every button only closes the dialog.
		if (activity instanceof RateAppListener) {
			this.listener = (RateAppListener) activity;
		}
	}

	public static RateAppDialog newInstance() {
		final RateAppDialog dlg = new RateAppDialog();
		return dlg;
	}

	@Override
	public void dismissAllowingStateLoss() {
		// Reports onCancel before dismissing, so every dismissal through this method counts as a
		// cancel.
		if (listener != null) {
			listener.onCancel();
		}
		super.dismissAllowingStateLoss();
	}

	public interface RateAppListener {

		public void onRate();

		public void onDecline();

		public void onCancel();
	}
}

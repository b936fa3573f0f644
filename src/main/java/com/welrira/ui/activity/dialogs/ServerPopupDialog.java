/*
 * Shows a server-sent Prompt as a non-cancelable dialog with linkified text and one button per
 * answer type. newInstance wraps the prompt in a DataChunkParcelable, and onCreateDialog rebuilds
 * a Prompt from its bag. Clicking an answer may open a screen for that answer's action, and then
 * sends the prompt id and the answer identifier back through the host BaseActivity. With no
 * answers, a plain OK button closes the dialog and sends nothing.
 */
package com.welrira.ui.activity.dialogs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welrira.Orange.R;
import com.welrira.net.protocol.objects.PromptAnswer;
import com.welrira.net.protocol.objects.Prompt;
import com.welrira.ui.activity.core.BaseActivity;
import com.welrira.ui.activity.core.CTRegulatoryActivity;
import com.welrira.ui.activity.menus.settings.MyProfileActivity;
import com.welrira.utils.DataChunkParcelable;
import com.welrira.view.AlertDialogBuilder;

@SuppressLint("InflateParams")
public final class ServerPopupDialog extends BaseDialog {

	public ServerPopupDialog() {
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		final DataChunkParcelable holder = DataChunkParcelable.readFromBundle(this.getArguments(), PARAM_EXTRA_MESSAGE);
		final Prompt prompt = holder != null ? new Prompt(holder.getBag()) : null;

		// Because the dialog is not cancelable, it closes only through one of its buttons.
		this.setCancelable(false);

		AlertDialogBuilder b = new AlertDialogBuilder(this.getActivity());
		b.setTitle(R.string.message_from_service);

		final View view = this.getActivity().getLayoutInflater().inflate(R.layout.linkified_dialog_content, null);
		DialogViews.setLinkifiedText((TextView) view.findViewById(R.id.dialog_message), prompt.text);

		PromptAnswer[] answers = prompt.answers;
		final int l = answers.length;

		if (l == 0) {
			b.setNeutralButton(R.string.ok, null);
		} else {
			// Answers that share a type reuse the same builder slot, so a later answer replaces
			// the earlier label and listener, and at most three buttons appear.
			for (int i = 0; i < l; ++i) {
				final PromptAnswer answer = answers[i];
				final String label = answer.label;
				final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						// Clicks are ignored while the dialog has no activity or its activity is
						// not resumed; in that case no screen starts and no response is sent.
						if (ServerPopupDialog.this.getActivity() == null) {
							return;
						}
						if (!((BaseActivity) ServerPopupDialog.this.getActivity()).getResumed()) {
							return;
						}

						final PromptAnswer.PromptAction action = answer.action;
						if (action != null) {
							switch (action) {
								case ENABLE_MY_CT:
									// 1024 is the request code under which the host receives this
									// activity's result.
									CTRegulatoryActivity.startForResult(ServerPopupDialog.this.getActivity(), 1024);
									break;
								case SHOW_PROFILE:
									MyProfileActivity.start(ServerPopupDialog.this.getActivity());
									break;
								default:
									break;
							}
						}

						((BaseActivity) ServerPopupDialog.this.getActivity()).sendServerPopupResponse(prompt.id, answer.identifier);
					}
				};

				// answer type: 0 positive, 1 negative, 2 neutral button
				switch (answer.type) {
					case 0:
						b.setPositiveButton(label, listener);
						break;
					case 1:
						b.setNegativeButton(label, listener);
						break;
					case 2:
						b.setNeutralButton(label, listener);
						break;
					// Answers whose type is not 0, 1 or 2 get no button.
					default:
						break;
				}
			}
		}

		b.setView(view);
		return b.create();
	}

	public static ServerPopupDialog newInstance(Prompt popup) {
		ServerPopupDialog dialog = new ServerPopupDialog();

		Bundle args = new Bundle();
		args.putParcelable(PARAM_EXTRA_MESSAGE, DataChunkParcelable.fromBuilder(popup));
		dialog.setArguments(args);

		return dialog;
	}

	private static final String PARAM_EXTRA_MESSAGE = "extra.message";
}

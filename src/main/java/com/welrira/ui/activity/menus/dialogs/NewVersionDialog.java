/*
 * Offers to update to a new version, using a URL and a message read from settings. A non-blank
 * message is shown; otherwise the description group is hidden. Yes opens the URL with an
 * ACTION_VIEW intent, and No just closes the dialog.
 */
package com.welrira.ui.activity.menus.dialogs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welrira.Orange.R;
import com.welrira.settings.DefaultSettingsStore;
import com.welrira.settings.RegistryKeys;
import com.welrira.ui.activity.dialogs.BaseDialog;
import com.welrira.utils.Formatter;
import com.welrira.view.AlertDialogBuilder;

@SuppressLint("InflateParams")
public final class NewVersionDialog extends BaseDialog {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		final View view = getActivity().getLayoutInflater().inflate(R.layout.new_version_dialog, null);

		final DefaultSettingsStore settings = new DefaultSettingsStore(getActivity());
		final String url = settings.getString(RegistryKeys.NEW_VERSION_URL);
		final String message = settings.getString(RegistryKeys.NEW_VERSION_MESSAGE);

		final View descriptionGroup = view.findViewById(R.id.description_group);
		if (Formatter.isNotBlank(message)) {
			((TextView)descriptionGroup.findViewById(R.id.description)).setText(message);
		}
		else {
			descriptionGroup.setVisibility(View.GONE);
		}

		return new AlertDialogBuilder(getActivity())
			.setTitle(R.string.update_label)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setView(view)
			.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
						// Both settings are removed only after startActivity returns. If no
						// activity can handle the URL, ActivityNotFoundException skips the removal
						// and the stored URL and message stay.
						settings.remove(RegistryKeys.NEW_VERSION_URL);
						settings.remove(RegistryKeys.NEW_VERSION_MESSAGE);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
				}
			})
			.setNegativeButton(R.string.no, null)
			.create();
	}

	/**
	 * The arguments bundle is empty; all the content comes from settings in onCreateDialog.
	 */
	public static NewVersionDialog newInstance() {
		Bundle args = new Bundle();
		NewVersionDialog f = new NewVersionDialog();
		f.setArguments(args);
		return f;
	}

}

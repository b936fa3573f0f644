/*
 * Shows a warning dialog for routing abroad. It combines a live progress readout for the
 * surroundings download with two settings toggles and a button that opens WebViewActivity. A local
 * broadcast receiver is registered when the dialog is created and unregistered in onDestroyView;
 * it updates the progress bar and percentage from the intent extras. A status query is sent right
 * after registration. Both toggles go through bindCheckBox with a settings store created for each
 * dialog.
 */
package com.welrira.ui.activity.map.dialogs;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welrira.Orange.R;
import com.welrira.services.core.IntentAction;
import com.welrira.settings.DefaultSettingsStore;
import com.welrira.settings.RegistryKeys;
import com.welrira.ui.activity.core.WebViewActivity;
import com.welrira.ui.activity.dialogs.DialogViews;
import com.welrira.view.AlertDialogBuilder;

public final class RouteAbroadDialog extends HostedMapDialog {
    /**
     * Held so that onDestroyView can unregister the same instance; null when no receiver is
     * registered.
     */
    private BroadcastReceiver progressReceiver;

    public static RouteAbroadDialog newInstance() {
		Bundle arguments = new Bundle();
		RouteAbroadDialog result = new RouteAbroadDialog();
		result.setArguments(arguments);
		
		return result;
	}
	
	@Override
	public final Dialog onCreateDialog(Bundle state) {
		final FragmentActivity activity = this.getActivity();
		LayoutInflater inflater = activity.getLayoutInflater();
		
		final DefaultSettingsStore settingsStore = new DefaultSettingsStore(activity);

		View view = inflater.inflate(R.layout.route_abroad_alert_dialog, null);
		final View surroundings = view.findViewById(R.id.route_surroundings);
		final ProgressBar progressBar = (ProgressBar)surroundings.findViewById(R.id.surroundings_progress_bar);
		final TextView progressPercent = (TextView)surroundings.findViewById(R.id.surroundings_progress_percent);
		
		TextView warningMessage = (TextView)view.findViewById(R.id.warning_message);
		// Passes the warning view's current layout text back through DialogViews.setLinkifiedText.
		DialogViews.setLinkifiedText(warningMessage, warningMessage.getText());

		LocalBroadcastManager.getInstance(activity).registerReceiver(
				this.progressReceiver = new BroadcastReceiver() {
					@Override
					public final void onReceive(Context context, Intent intent) {
						// With the defaults of maximum 1 and value 0, an intent without extras
						// shows 0% and keeps the section visible.
						int progressMaximum = intent.getIntExtra("progress.maximum", 1);
						int progressValue = intent.getIntExtra("progress.value", 0);
						
						progressBar.setIndeterminate(false);
						progressBar.setMax(progressMaximum);
						progressBar.setProgress(progressValue);
						// Multiplying before dividing keeps integer precision: a value of 50 out
						// of 200 gives 5000 / 200 = 25, shown as "25%".
						progressPercent.setText(progressValue*100/progressMaximum + "%");
						
						// Reaching the maximum hides the whole section, and any lower value shows
						// it again if it was hidden.
						if (progressValue == progressMaximum) {
							surroundings.setVisibility(View.GONE);
						} else if (surroundings.getVisibility() != View.VISIBLE) {
							surroundings.setVisibility(View.VISIBLE);
						}
					}
					
			},
			new IntentFilter("com.welrira.services.map.ACTION_PROGRESS_UPDATE"));
		// Sent only after the receiver is registered, so progress broadcasts prompted by this
		// query are not missed.
		IntentAction.QUERY_SURROUNDINGS_STATUS.send(activity);

		CompoundButton enableDownload = (CompoundButton)view.findViewById(R.id.toggle_surroundings);
		bindCheckBox(enableDownload, RegistryKeys.ROUTE_DOWNLOAD_SURROUNDINGS, settingsStore);

		Button moreRoaming = (Button)view.findViewById(R.id.more_roaming);
		moreRoaming.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				WebViewActivity.start(getActivity());
			}
			
		});

        CompoundButton askAlways = (CompoundButton)view.findViewById(R.id.ask_always);
        bindCheckBox(askAlways, RegistryKeys.ROUTE_ABROAD_ALWAYS_WARN, settingsStore);

		return new AlertDialogBuilder(activity)
			.setTitle(R.string.warning)
			.setView(view)
			.setPositiveButton(R.string.ok, null)
			.create();
	}
	
	@Override
	public final void onDestroyView() {
		// Setting the field to null makes a repeated call a no-op and releases the receiver, which
		// holds this dialog's views.
		if (this.progressReceiver != null) {
			LocalBroadcastManager.getInstance(this.getActivity()).unregisterReceiver(this.progressReceiver);
			this.progressReceiver = null;
		}
		
		super.onDestroyView();
	}

}

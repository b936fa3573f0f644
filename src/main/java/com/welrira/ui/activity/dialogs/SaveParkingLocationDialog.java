/*
 * Collects a parking level and spot from two text fields and passes them to the host's
 * saveParkingLocation, together with the SaveParkingLocationType given to newInstance. newInstance
 * stores the type's name in the arguments, and onCreateDialog turns it back into the enum. The
 * host must implement ParkingLocationListener, because onAttach casts it. Once the dialog is
 * shown, onShow disables Save, attaches a ParkingLocationWatcher to both fields and, in portrait,
 * focuses the level field and asks for the soft keyboard. Both buttons hide the keyboard first.
 */
package com.welrira.ui.activity.dialogs;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.welrira.Orange.R;
import com.welrira.ui.activity.core.SoftKeyboardHelper;
import com.welrira.ui.navigator.SaveParkingLocationType;
import com.welrira.ui.navigator.listeners.ParkingLocationListener;
import com.welrira.view.AlertDialogBuilder;

@SuppressLint({"ClickableViewAccessibility", "InflateParams"})
public final class SaveParkingLocationDialog extends BaseDialog implements DialogInterface.OnShowListener
{
	// The host context from onAttach; onShow uses it to read the orientation and to get the input
	// method service.
	private Context context;

	ParkingLocationListener listener;
	SaveParkingLocationType type;

	@Override
	@NonNull
	public Dialog onCreateDialog(Bundle savedState)
	{
		final View view = this.getActivity().getLayoutInflater().inflate(R.layout.save_parking_location_dialog_layout, null);

		TextView levelLabel = (TextView) view.findViewById(R.id.parking_location_level_label);
		TextView spotLabel = (TextView) view.findViewById(R.id.parking_location_spot_label);

		levelLabel.setText(R.string.save_parking_location_level_label);
		spotLabel.setText(R.string.save_parking_location_spot_label);

		AlertDialog.Builder b = new AlertDialogBuilder(this.getActivity());
		// valueOf needs the exact constant name written by newInstance under this key and throws
		// for anything else.
		this.type = SaveParkingLocationType.valueOf(this.getArguments().getString("extra.save_parking_location_type"));

		b.setView(view);
		b.setCancelable(true);
		b.setTitle(R.string.save_parking_location_label);

		b.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				// The keyboard is hidden on both fields before the values are handed on.
				SaveParkingLocationDialog.this.setupInputFilters(view);
				EditText level = (EditText) view.findViewById(R.id.parking_location_level);
				EditText spot = (EditText) view.findViewById(R.id.parking_location_spot);

				// Both values are passed as typed, and either one may be empty, because the
				// watcher only requires one of them to have text.
				SaveParkingLocationDialog.this.listener.saveParkingLocation(level.getText().toString(), spot.getText().toString(), type);
			}
		});

		b.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				SaveParkingLocationDialog.this.setupInputFilters(view);
			}
		});

		AlertDialog ad = b.create();
		// Button and field wiring waits for onShow, because an AlertDialog's buttons are only
		// available once the dialog has been shown.
		ad.setOnShowListener(this);
		return ad;
	}

	@Override
	public void onAttach(Context context) {
		this.listener = (ParkingLocationListener) context;
		this.context = context;
		super.onAttach(context);
	}

	@Override
	public void onShow(DialogInterface dialog) {

		AlertDialog ad = (AlertDialog) dialog;
		// Save starts disabled. The check below enables it only if either field already has text,
		// and the watcher keeps it in step after each edit.
		ad.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);

		ParkingLocationWatcher watcher = new ParkingLocationWatcher(dialog);
		AlertDialog ad2 = (AlertDialog) dialog;
		EditText level = (EditText) ((AlertDialog) dialog).findViewById(R.id.parking_location_level);
		EditText spot = (EditText) ((AlertDialog) dialog).findViewById(R.id.parking_location_spot);
		Button button = ad2.getButton(DialogInterface.BUTTON_POSITIVE);

		level.addTextChangedListener(watcher);
		spot.addTextChangedListener(watcher);

		if (level.getText().toString().isEmpty() && spot.getText().toString().isEmpty()) {
			button.setEnabled(false);
		} else {
			button.setEnabled(true);
		}

		// Only in portrait is the level field focused and the keyboard requested; in landscape
		// nothing is focused until the user taps a field.
		if (this.context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

			EditText level2 = (EditText) ((AlertDialog) dialog).findViewById(R.id.parking_location_level);
			level2.requestFocus();

			InputMethodManager inputMethodManager = (InputMethodManager) this.context.getSystemService(Context.INPUT_METHOD_SERVICE);
			// SHOW_IMPLICIT marks the request as not made explicitly by the user, so the system
			// may decline it.
			inputMethodManager.showSoftInput(level2, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	// Builds a SoftKeyboardHelper for the current activity and hides the keyboard from each of the
	// two fields in turn.
	private void setupInputFilters(View view) {

		SoftKeyboardHelper keyboardHelper = new SoftKeyboardHelper(this.getActivity());

		EditText level = (EditText) view.findViewById(R.id.parking_location_level);
		EditText spot = (EditText) view.findViewById(R.id.parking_location_spot);

		keyboardHelper.hideKeyboard(level);
		keyboardHelper.hideKeyboard(spot);
	}

	public static final SaveParkingLocationDialog newInstance(SaveParkingLocationType saveParkingLocationType) {
		SaveParkingLocationDialog dialog = new SaveParkingLocationDialog();
		Bundle args = new Bundle();

		args.putString("extra.save_parking_location_type", saveParkingLocationType.name());
		dialog.setArguments(args);

		return dialog;
	}
}

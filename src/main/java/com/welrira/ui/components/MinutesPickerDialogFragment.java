/*
 * Dialog that lets the user pick a whole number of minutes from 0 to MAX_MINUTES with a
 * NumberPicker and reports it to the hosting activity. newInstance stores the start value in the
 * arguments under ServiceTimeDialogLauncherActivity.extraDataKey. onAttach casts the activity to
 * ServiceTimeCallback before onCreateDialog builds the picker. OK then calls back with
 * DIALOG_SERVICE_TIME_MINUTES and the picked value. The cancel button and cancelling the dialog
 * both go through dismissAndFinish, which closes the dialog and finishes the host activity.
 */
package com.welrira.ui.components;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.NumberPicker;

import com.welrira.Orange.R;
import com.welrira.ui.activity.dialogs.BaseDialog;
import com.welrira.ui.activity.misc.ServiceTimeCallback;
import com.welrira.ui.activity.misc.ServiceTimeDialogLauncherActivity;
import com.welrira.view.AlertDialogBuilder;

/**
 * Picks how many minutes a stop of the trip lasts; the twin of ServiceTimeDialogFragment for the
 * stop duration.
 */
public final class MinutesPickerDialogFragment extends BaseDialog {

    /** The longest stop that can be picked: one day. */
    private static final int MAX_MINUTES = 24 * 60;

    /**
     * Set in onAttach; the OK listener calls it without a null check, so it must be set before the
     * dialog is shown.
     */
    private ServiceTimeCallback callback;
    private NumberPicker minutesPicker;

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.minutesPicker = new NumberPicker(getActivity());
        this.minutesPicker.setMinValue(0);
        this.minutesPicker.setMaxValue(MAX_MINUTES);
        // The start value is clamped into the picker's range before setValue. For example 2000
        // becomes 1440 and -5 becomes 0.
        this.minutesPicker.setValue(Math.max(0, Math.min(MAX_MINUTES, getArguments().getInt(ServiceTimeDialogLauncherActivity.extraDataKey))));

        AlertDialogBuilder builder = new AlertDialogBuilder(getActivity());
        builder.setView(this.minutesPicker);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Clearing focus commits a value still being typed into the picker.
                minutesPicker.clearFocus();
                // The helper constant tells the callback which dialog the value belongs to, since
                // the host receives results through one ServiceTimeCallback.
                callback.onResult(ServiceTimeDialogLauncherActivity.ServiceTimeDialogHelper.DIALOG_SERVICE_TIME_MINUTES, minutesPicker.getValue());
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dismissAndFinish();
            }
        });
        return builder.create();
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        dismissAndFinish();
    }

    /**
     * Cancel and back both close the dialog and its launching activity, so no result reaches the
     * callback.
     */
    private void dismissAndFinish() {
        dismiss();
        getActivity().finish();
    }

    @Override
    public final void onAttach(Activity activity) {
        // Throws ClassCastException if the hosting activity does not implement
        // ServiceTimeCallback.
        this.callback = (ServiceTimeCallback) activity;
        super.onAttach(activity);
    }

    /**
     * The start value goes into the fragment's arguments rather than a field, because arguments
     * are restored when the framework re-creates the fragment.
     */
    public static MinutesPickerDialogFragment newInstance(int minutes) {
        MinutesPickerDialogFragment fragment = new MinutesPickerDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(ServiceTimeDialogLauncherActivity.extraDataKey, minutes);
        fragment.setArguments(bundle);
        return fragment;
    }
}

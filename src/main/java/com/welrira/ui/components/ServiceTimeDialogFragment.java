/*
 * Shows a dialog with a 24-hour time picker, seeded from a millisecond timestamp and titled by a
 * helper value, both read from the arguments that newInstance stores. The host activity is cast to
 * ServiceTimeCallback in onAttach, which the fragment lifecycle runs before the dialog is built.
 * OK writes the picked hour and minute back into the seeded Date and passes the helper and the new
 * timestamp to that callback. Cancel and back both dismiss the dialog and finish the host
 * activity.
 */
package com.welrira.ui.components;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TimePicker;

import com.welrira.Orange.R;
import com.welrira.ui.activity.dialogs.BaseDialog;
import com.welrira.ui.activity.misc.ServiceTimeCallback;
import com.welrira.ui.activity.misc.ServiceTimeDialogLauncherActivity;
import com.welrira.view.AlertDialogBuilder;

import java.util.Date;

@SuppressLint("InflateParams")
public final class ServiceTimeDialogFragment extends BaseDialog {

    private ServiceTimeDialogLauncherActivity.ServiceTimeDialogHelper serviceTimeHelper;
    private ServiceTimeCallback callback;
    /**
     * Holds the passed-in timestamp; OK changes only its hours and minutes, so the day, seconds
     * and milliseconds survive. For example 08:15:30 with 17:45 picked gives 17:45:30 on the same
     * day, in the default time zone.
     */
    private Date time;
    private TimePicker timePicker;

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Bundle arguments = getArguments();
        this.serviceTimeHelper = ServiceTimeDialogLauncherActivity.ServiceTimeDialogHelper.fromName(arguments.getString(ServiceTimeDialogLauncherActivity.helperDataKey));
        AlertDialogBuilder builder = new AlertDialogBuilder(getActivity());
        
        View dateView = getActivity().getLayoutInflater().inflate(R.layout.time_picker, null);
        builder.setView(dateView);

        timePicker = (TimePicker) dateView.findViewById(R.id.timePicker);
        timePicker.setIs24HourView(true);

        // Bundle.getLong yields 0 when the key is absent, which seeds the picker from the epoch
        // instant.
        long extraData = arguments.getLong(ServiceTimeDialogLauncherActivity.extraDataKey);
        
        time = new Date(extraData);
        timePicker.setCurrentHour(time.getHours());
        timePicker.setCurrentMinute(time.getMinutes());
        
        // Helper values other than these two leave the dialog without a title.
        switch (this.serviceTimeHelper) {
        case DIALOG_SERVICE_TIME_START:
            builder.setTitle(R.string.service_time_window_start);
            break;

        case DIALOG_SERVICE_TIME_STOP:
            builder.setTitle(R.string.service_time_window_end);
            break;
        }
        
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Clearing focus commits a value still being typed into the picker before it is
                // read.
                timePicker.clearFocus();
                time.setHours(timePicker.getCurrentHour());
                time.setMinutes(timePicker.getCurrentMinute());
                callback.onResult(serviceTimeHelper, time.getTime());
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

    /**
     * Gives a zero-padded HH:mm from the local hour and minute, e.g. 7:05 becomes "07:05".
     */
    public static String formatTime(Date d) {
        StringBuilder sb = new StringBuilder();
        int hour = d.getHours();
        sb.append(padTwoDigits(hour));
        sb.append(":");
        int minutes = d.getMinutes();
        sb.append(padTwoDigits(minutes));
        return sb.toString();
    }

    private static String padTwoDigits(int value) {
        return value < 10 ? "0" + value : String.valueOf(value);
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        dismissAndFinish();
    }

    private void dismissAndFinish() {
        dismiss();
        getActivity().finish();
    }
    
    @Override
    public final void onAttach(Activity activity) {
        // Set before super.onAttach; a host that does not implement ServiceTimeCallback fails here
        // with a ClassCastException.
        this.callback = (ServiceTimeCallback) activity;
        super.onAttach(activity);
    }

    public static ServiceTimeDialogFragment newInstance(String helperData, long time) {
        ServiceTimeDialogFragment serviceTimeDialogFragment = new ServiceTimeDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ServiceTimeDialogLauncherActivity.helperDataKey, helperData);
        bundle.putLong(ServiceTimeDialogLauncherActivity.extraDataKey, time);
        serviceTimeDialogFragment.setArguments(bundle);
        return serviceTimeDialogFragment;
    }
}

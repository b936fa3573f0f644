/*
 * Dialog fragment that shows a DatePicker set to the day of an epoch-millisecond instant given to
 * newInstance. On OK it reports the chosen day back to the hosting activity through
 * ServiceTimeCallback, keeping the original time of day. onAttach stores the callback the OK
 * button uses, so it must run before the buttons can be pressed. Cancel and back close both the
 * dialog and its activity without reporting anything. formatDate is a separate static helper that
 * turns a Date into day.month.year text.
 */
package com.welrira.ui.components;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.DatePicker;

import com.welrira.Orange.R;
import com.welrira.ui.activity.dialogs.BaseDialog;
import com.welrira.ui.activity.misc.ServiceTimeCallback;
import com.welrira.ui.activity.misc.ServiceTimeDialogLauncherActivity;
import com.welrira.view.AlertDialogBuilder;

import java.util.Calendar;
import java.util.Date;

/**
 * Picks the day of a service time window; the twin of ServiceTimeDialogFragment for the date.
 */
public final class DatePickerDialogFragment extends BaseDialog {

    private ServiceTimeCallback callback;
    private DatePicker datePicker;

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Milliseconds since the epoch; the time of day of the given instant is kept.
        final Calendar calendar = Calendar.getInstance();
        // Reads the argument under the same key that newInstance writes.
        calendar.setTimeInMillis(getArguments().getLong(ServiceTimeDialogLauncherActivity.extraDataKey));

        this.datePicker = new DatePicker(getActivity());
        this.datePicker.setCalendarViewShown(false);
        // Calendar.MONTH is zero-based, which is also what updateDate expects, so it is passed on
        // without adjustment.
        this.datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        AlertDialogBuilder builder = new AlertDialogBuilder(getActivity());
        builder.setView(this.datePicker);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Clearing focus commits a value still being typed into the picker.
                datePicker.clearFocus();
                // set changes only year, month and day on the captured calendar, so the hour and
                // minute of the initial instant survive into the reported milliseconds.
                calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                // OK reports the result but, unlike cancel, does not call dismissAndFinish.
                callback.onResult(ServiceTimeDialogLauncherActivity.ServiceTimeDialogHelper.DIALOG_SERVICE_TIME_DATE, calendar.getTimeInMillis());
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
     * Formats the day in the local time zone as dd.MM.yyyy, for example "07.05.2019".
     */
    public static String formatDate(Date d) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(d);
        // MONTH is zero-based, so May (4) prints as 05; %02d and %04d pad with leading zeros.
        return String.format("%02d.%02d.%04d", calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.YEAR));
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
     * Puts the instant, in epoch milliseconds, into the arguments bundle so that it survives the
     * fragment being recreated.
     */
    public static DatePickerDialogFragment newInstance(long time) {
        DatePickerDialogFragment fragment = new DatePickerDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putLong(ServiceTimeDialogLauncherActivity.extraDataKey, time);
        fragment.setArguments(bundle);
        return fragment;
    }
}

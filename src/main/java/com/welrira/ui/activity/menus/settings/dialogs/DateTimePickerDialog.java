/*
 * Lets the user pick a date and time, optionally marked as arrival or departure, and reports the
 * choice to the host activity as signed milliseconds. newInstance puts a start time and an arrival
 * mode into the arguments. onCreateDialog fills the pickers from those arguments, or from the
 * saved picker fields after recreation. The OK handler then copies the pickers into the shared
 * calendar, negates the value for an arrival and calls the listener. formatTime reads the same
 * sign convention back to build display text, and cancel or the negative button dismiss the dialog
 * and finish the host activity.
 */
package com.welrira.ui.activity.menus.settings.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.welrira.Orange.R;
import com.welrira.ui.activity.dialogs.BaseDialog;
import com.welrira.ui.activity.menus.SettingsDialogHelper;
import com.welrira.ui.activity.menus.settings.SettingsDialogCallback;
import com.welrira.view.ReflectiveAlertDialog.ReflectiveAlertBuilder;

import java.util.Calendar;
import java.util.Date;

@SuppressLint("InflateParams")
public final class DateTimePickerDialog extends BaseDialog
{
    /**
     * Last value handed to the listener, already negated when it is an arrival.
     */
    private Date selectedDate;
    /**
     * Holds the argument time. The OK handler overwrites only hour, minute, year, month and day,
     * so seconds and milliseconds from the argument carry through into the result.
     */
    private Calendar calendar;
    /**
     * Null when the caller asked for no arrival/departure choice; otherwise the current choice,
     * which is refreshed from the checkbox when OK is pressed.
     */
    private Boolean arrival;
    /**
     * String resource for the title; it is also sent to the listener as the second result element.
     */
    private int titleRes;
    private CheckBox arrivalCheckBox;
    private TimePicker timePicker;
    private DatePicker datePicker;
    /**
     * The host activity, set in onAttach. If the host does not implement SettingsDialogCallback,
     * the cast there throws ClassCastException.
     */
    private SettingsDialogCallback listener;

    @Override
    public void onCancel(final DialogInterface dialog)
    {
        super.onCancel(dialog);
        dismissAndFinish();
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        final ReflectiveAlertBuilder builder = new ReflectiveAlertBuilder(this.getActivity());

        final View view = getActivity().getLayoutInflater().inflate(R.layout.date_time_picker, null);
        builder.setView(view);

        this.calendar = Calendar.getInstance();
        // Start time in milliseconds from newInstance; a missing key reads as 0.
        this.calendar.setTime(new Date(getArguments().getLong("key.extra_data_0")));

        this.datePicker = (DatePicker) view.findViewById(R.id.datePicker);
        this.timePicker = (TimePicker) view.findViewById(R.id.timePicker);
        this.arrivalCheckBox = (CheckBox) view.findViewById(R.id.arrival);

        final boolean is24HoursFormat = DateFormat.is24HourFormat(getActivity());
        this.timePicker.setIs24HourView(is24HoursFormat);

        // After recreation the pickers take the fields stored by onSaveInstanceState, so edits
        // made before a rotation survive instead of resetting to the argument time.
        if (savedInstanceState != null)
        {
            this.timePicker.setCurrentHour(savedInstanceState.getInt("selected.hour.bundle"));
            this.timePicker.setCurrentMinute(savedInstanceState.getInt("selected.minute.bundle"));
            this.datePicker.updateDate(savedInstanceState.getInt("selected.year.bundle"),
                                       savedInstanceState.getInt("selected.month.bundle"),
                                       savedInstanceState.getInt("selected.da.bundle"));
        }
        else
        {
            this.timePicker.setCurrentHour(this.calendar.get(Calendar.HOUR_OF_DAY));
            this.timePicker.setCurrentMinute(this.calendar.get(Calendar.MINUTE));

            final DatePicker picker = this.datePicker;
            picker.updateDate(this.calendar.get(Calendar.YEAR), this.calendar.get(Calendar.MONTH), this.calendar.get(Calendar.DAY_OF_MONTH));
        }

        // 0 means no arrival/departure choice, 1 means arrival, anything else departure
        final int arrivalMode = getArguments().getInt("key.extra_data_1");
        this.arrival = arrivalMode == 0 ? null : Boolean.valueOf(arrivalMode == 1);

        // With no choice the checkbox is hidden. The OK handler then leaves arrival null, so
        // isArrival stays false and the time is sent without negation.
        if (this.arrival == null)
        {
            this.arrivalCheckBox.setVisibility(View.GONE);
        }
        else
        {
            this.arrivalCheckBox.setChecked(this.arrival.booleanValue());
            this.arrivalCheckBox.setVisibility(View.VISIBLE);
        }

        // getDialog() is still null at this point, so this call only sets titleRes for setTitle
        // below. After OK, the same call also retitles the dialog on screen.
        updateTitle();

        builder.setTitle(this.titleRes).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                // Clearing focus makes the pickers take any value still being typed before they
                // are read.
                DateTimePickerDialog.this.timePicker.clearFocus();
                DateTimePickerDialog.this.datePicker.clearFocus();

                DateTimePickerDialog.this.calendar.set(Calendar.HOUR_OF_DAY, DateTimePickerDialog.this.timePicker.getCurrentHour().intValue());
                DateTimePickerDialog.this.calendar.set(Calendar.MINUTE, DateTimePickerDialog.this.timePicker.getCurrentMinute().intValue());

                DateTimePickerDialog.this.calendar.set(Calendar.YEAR,  DateTimePickerDialog.this.datePicker.getYear());
                DateTimePickerDialog.this.calendar.set(Calendar.MONTH,  DateTimePickerDialog.this.datePicker.getMonth());
                DateTimePickerDialog.this.calendar.set(Calendar.DAY_OF_MONTH,  DateTimePickerDialog.this.datePicker.getDayOfMonth());

                // Only a visible checkbox can change the choice; while it is hidden, arrival stays
                // null.
                if (DateTimePickerDialog.this.arrivalCheckBox.getVisibility() == View.VISIBLE)
                {
                    DateTimePickerDialog.this.arrival = Boolean.valueOf(DateTimePickerDialog.this.arrivalCheckBox.isChecked());
                }        

                updateTitle();

                // An arrival time is passed on as a negative value
                long timeInMillis = DateTimePickerDialog.this.calendar.getTimeInMillis();
                // Example: a calendar value of 1,000,000 ms with arrival checked is sent as
                // -1,000,000, and formatTime turns it back into a positive time.
                timeInMillis = isArrival() ? -timeInMillis : timeInMillis;
                DateTimePickerDialog.this.selectedDate = new Date(timeInMillis);
                // The result holds two elements: the signed milliseconds as a Long and the title
                // resource as an Integer.
                DateTimePickerDialog.this.listener.onResult(SettingsDialogHelper.DIALOG_PLANNER_SETTINGS_DATE_TIME, new Object[] { Long.valueOf(DateTimePickerDialog.this.selectedDate.getTime()), Integer.valueOf(DateTimePickerDialog.this.titleRes) });
            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                // Declining closes the whole host activity, not just the dialog.
                DateTimePickerDialog.this.dismissAndFinish();
            }
        });

        return builder.create();
    }

    private void updateTitle()
    {
        // A null arrival counts as departure, so it gets the departure title.
        this.titleRes = (isArrival() ? R.string.planner_planed_arrival : R.string.planner_planed_departure);

        if (getDialog() != null)
        {
            getDialog().setTitle(this.titleRes);
        }
    }

    private boolean isArrival()
    {
        return (this.arrival != null) && (this.arrival.booleanValue());
    }

    private void dismissAndFinish()
    {
        // Called from cancel and from the negative button. getActivity() must still be attached
        // here, because finish() is called on its result.
        dismiss();
        getActivity().finish();
    }

    @Override
    public void onAttach(final Activity activity)
    {
        this.listener = ((SettingsDialogCallback) activity);
        super.onAttach(activity);
    }

    /**
     * time is the start time in milliseconds. arrival is the mode read in onCreateDialog: 0 for no
     * choice, 1 for arrival, any other value for departure.
     */
    public static DateTimePickerDialog newInstance(long time, int arrival)
    {
        final DateTimePickerDialog dialog = new DateTimePickerDialog();
        Bundle args = new Bundle();
        args.putLong("key.extra_data_0", time);
        args.putInt("key.extra_data_1", arrival);
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Saves the picker fields rather than the calendar, because the calendar only takes the
        // picker values when OK is pressed.
        outState.putInt("selected.hour.bundle", this.timePicker.getCurrentHour().intValue());
        outState.putInt("selected.minute.bundle", this.timePicker.getCurrentMinute().intValue());
        outState.putInt("selected.year.bundle", this.datePicker.getYear());
        outState.putInt("selected.month.bundle", this.datePicker.getMonth());
        outState.putInt("selected.da.bundle", this.datePicker.getDayOfMonth());
    }

    /**
     * Renders a value that uses the dialog's sign convention. A future or arrival time is shown as
     * local time, with the local date in front when it is not today; any other value gives the
     * "now" string.
     */
    public static CharSequence formatTime(Context context, long time)
    {
        String result;
        boolean arrival = false;

        Calendar calendar = Calendar.getInstance();
        // Negative values mark an arrival time
        if (time < -1L)
        {
            // Example: -5,000,000 becomes 5,000,000 with arrival set. The test is below -1, so -1
            // and 0 are read as plain times.
            time = -time;
            arrival = true;
            calendar.setTimeInMillis(time);
        }
        else
        {
            calendar.setTimeInMillis(time);
        }

        long now = System.currentTimeMillis();

        // Clamps the time to at least now. A past departure therefore prints the "now" string,
        // while a past arrival is shown as the current clock time.
        time = calendar != null ? Math.max(now, calendar.getTimeInMillis()) : now;

        // After the clamp the time is never below now, so a departure reaches this branch only
        // when it lies strictly in the future.
        if (arrival || (time > now))
        {
            Date resource = new Date(time);
            result = DateFormat.getTimeFormat(context).format(resource);
            // The date is added only for days other than today: tomorrow gives "date, time", while
            // later today gives the time alone.
            if (!DateUtils.isToday(time))
                result = DateFormat.getDateFormat(context).format(resource) + ", " + result;
        }
        else
        {
            result = context.getString(R.string.now);
        }

        return result;
    }
}

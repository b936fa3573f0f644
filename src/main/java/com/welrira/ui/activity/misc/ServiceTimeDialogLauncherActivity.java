/*
 * Shows one picker dialog and hands its value back as an activity result. launch encodes the
 * dialog type as the intent action and the starting value under extraDataKey, and starts this
 * activity with request code 1. onCreate decodes the action and shows the matching fragment. The
 * fragment reports through onResult, which echoes the type as the action with the picked value and
 * closes. Minutes travel as an int; the date and times travel as epoch-millisecond longs.
 */
package com.welrira.ui.activity.misc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.welrira.ui.activity.core.BaseActivity;
import com.welrira.ui.components.DatePickerDialogFragment;
import com.welrira.ui.components.MinutesPickerDialogFragment;
import com.welrira.ui.components.ServiceTimeDialogFragment;

public class ServiceTimeDialogLauncherActivity extends BaseActivity implements ServiceTimeCallback {

    public static enum ServiceTimeDialogHelper {
        DIALOG_SERVICE_TIME_MINUTES, DIALOG_SERVICE_TIME_DATE, DIALOG_SERVICE_TIME_START, DIALOG_SERVICE_TIME_STOP;

        /**
         * Matches the exact constant name and gives null for any other string, including null.
         */
        public static ServiceTimeDialogHelper fromName(String name) {
            return DIALOG_SERVICE_TIME_MINUTES.name().equals(name) ? DIALOG_SERVICE_TIME_MINUTES
                    : DIALOG_SERVICE_TIME_DATE.name().equals(name) ? DIALOG_SERVICE_TIME_DATE :
                    DIALOG_SERVICE_TIME_START.name().equals(name) ? DIALOG_SERVICE_TIME_START :
                    DIALOG_SERVICE_TIME_STOP.name().equals(name) ? DIALOG_SERVICE_TIME_STOP : null;
        }
    }

    /**
     * Keys shared with ServiceTimeActivity, which reads the picked value under extraDataKey.
     */
    public static String helperDataKey = "key.helper_data";
    public static String extraDataKey = "key.extra_data";

    /**
     * Called back by the open dialog. data must be an Integer for minutes and a Long for the other
     * types, or the cast fails.
     */
    @Override
    public final void onResult(final ServiceTimeDialogHelper type, final Object data) {
        Intent intent = new Intent();
        intent.setAction(type.name());

        setResult(Activity.RESULT_OK, intent);

        switch (type) {
            case DIALOG_SERVICE_TIME_MINUTES:
                intent.putExtra(extraDataKey, (Integer) data);
                break;
            case DIALOG_SERVICE_TIME_DATE:
            case DIALOG_SERVICE_TIME_START:
            case DIALOG_SERVICE_TIME_STOP:
                intent.putExtra(extraDataKey, (Long) data);
                break;
        }

        finish();
    }

    /**
     * The action set by launch selects the fragment. Start and stop share
     * ServiceTimeDialogFragment and tell it which end is being edited through helperDataKey.
     */
    @Override
    protected void onCreate(final Bundle state) {
        super.onCreate(state);

        ServiceTimeDialogHelper type = ServiceTimeDialogHelper.fromName(getIntent().getAction());

        switch (type) {
            case DIALOG_SERVICE_TIME_MINUTES:
                MinutesPickerDialogFragment dlgTimePicker = MinutesPickerDialogFragment.newInstance(getIntent().getExtras().getInt(extraDataKey));
                dlgTimePicker.show(getSupportFragmentManager(),"dialog");
                break;
            case DIALOG_SERVICE_TIME_DATE:
                DatePickerDialogFragment dlgDatePicker = DatePickerDialogFragment.newInstance(getIntent().getExtras().getLong(extraDataKey));
                dlgDatePicker.show(getSupportFragmentManager(), "dialog");
                break;
            case DIALOG_SERVICE_TIME_START:
            case DIALOG_SERVICE_TIME_STOP:
                ServiceTimeDialogFragment dlgTime = ServiceTimeDialogFragment.newInstance(getIntent().getExtras().getString(helperDataKey), getIntent().getExtras().getLong(extraDataKey));
                dlgTime.show(getSupportFragmentManager(), "dialog");
                break;
            default:
                // should not happen
                finish();
                break;
        }
    }

    /**
     * Casts data the same way onResult does, so callers pass boxed int minutes or long
     * milliseconds. The result comes back to the returnee's onActivityResult.
     */
    public static void launch(final Activity returnee,
            final ServiceTimeDialogHelper type, final Object data) {
        final Intent i = new Intent(returnee,
                ServiceTimeDialogLauncherActivity.class);
        i.setAction(type.name());

        switch (type) {
            case DIALOG_SERVICE_TIME_MINUTES:
                i.putExtra(extraDataKey, (Integer) data);
                break;
            case DIALOG_SERVICE_TIME_DATE:
                i.putExtra(extraDataKey, (Long) data);
                break;
            case DIALOG_SERVICE_TIME_START:
                i.putExtra(helperDataKey, ServiceTimeDialogHelper.DIALOG_SERVICE_TIME_START.name());
                i.putExtra(extraDataKey, (Long) data);
                break;
            case DIALOG_SERVICE_TIME_STOP:
                i.putExtra(helperDataKey, ServiceTimeDialogHelper.DIALOG_SERVICE_TIME_STOP.name());
                i.putExtra(extraDataKey, (Long) data);
                break;
        }

        returnee.startActivityForResult(i, 1);
    }

}

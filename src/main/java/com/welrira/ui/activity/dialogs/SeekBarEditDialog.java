/*
 * Lets the user type an exact value for a setting edited with a seek bar, with the unit shown
 * beside the input box and the soft keyboard forced open. The value, unit, interval, range, title
 * and setting type come from fragment arguments written by newInstance. OK turns the entry into a
 * count of interval steps, clamps it, and returns steps times interval to the
 * SettingsDialogCallback host. Cancel, or cancelling the dialog, returns null instead, and both
 * paths hide the keyboard again.
 */
package com.welrira.ui.activity.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.welrira.Orange.R;
import com.welrira.ui.activity.menus.SettingsDialogHelper;
import com.welrira.ui.activity.menus.settings.SettingsDialogCallback;
import com.welrira.utils.Formatter;
import com.welrira.view.AlertDialogBuilder;

public final class SeekBarEditDialog extends BaseDialog {

    /**
     * Kept so both the OK and the cancel paths can toggle the keyboard off again.
     */
    private InputMethodManager inputMethodManager;
    /**
     * Null when the host context does not implement SettingsDialogCallback; results are then
     * dropped.
     */
    private SettingsDialogCallback listener;

    /**
     * Reloaded from the arguments on each onCreateDialog, so a recreated dialog starts again from
     * the original value.
     */
    private float value;
    private String units;
    private float interval;
    /**
     * minValue and maxValue bound the number of interval steps, not the value itself.
     */
    private int minValue;
    private int maxValue;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        value = getArguments().getFloat("extra.value");
        units = getArguments().getString("extra.units");
        interval = getArguments().getFloat("extra.interval");
        minValue = getArguments().getInt("extra.min_value");
        maxValue = getArguments().getInt("extra.max_value");
        String title = getArguments().getString("extra.title");

        AlertDialogBuilder builder = new AlertDialogBuilder(getActivity());

        View content = getActivity().getLayoutInflater().inflate(R.layout.seekbar_edit_dialog, null);
        builder.setView(content);

        // replaceAll treats the resource string as a regular expression and removes every match
        // from the title.
        builder.setTitle(title.replaceAll(getContext().getString(R.string.seekbar_preference_unit_to_hide), ""));

        TextView unitsView = (TextView) content.findViewById(R.id.units);
        unitsView.setText(units);

        final EditText editText = (EditText) content.findViewById(R.id.value);
        inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Forces the keyboard open; OK and cancel later call toggleSoftInput(0, 0) to close it.
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.SHOW_FORCED);

        String valueString = Float.toString(value);
        editText.setText(valueString);
        // Places the cursor after the text, for example after the 3 characters of 2.5.
        editText.setSelection(valueString.length(), valueString.length());

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                notifyCancelled();
            }
        });

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // An empty box skips parsing, so the original value is returned unchanged.
                if (Formatter.isNotEmpty(editText.getText())) {
                    try {
                        // The value is expressed in interval steps, and its sign is dropped. Example:
                        // 25 with interval 10 gives 2.5 steps, which is then clamped to the range. A
                        // non-numeric entry keeps the original value.
                        float iValue = Math.abs(Float.parseFloat(editText.getText().toString()) / interval);

                        // Example: min 1, max 10, interval 10 and input -250 give 25 steps,
                        // clamped to 10, so value becomes 100; input 5 gives 0.5 steps, raised to
                        // 1, so value becomes 10.
                        if (iValue > maxValue) {
                            iValue = maxValue;
                        } else if (iValue < minValue) {
                            iValue = minValue;
                        }
                        value = iValue * interval;
                    } catch (NumberFormatException e) {
                        // Non-numeric input keeps the original value.
                    }
                }
                inputMethodManager.toggleSoftInput(0, 0);
                if (listener != null) {
                    // The stored type name is turned back into its SettingsDialogHelper constant,
                    // and the value is boxed as a Float in a one-element array.
                    listener.onResult(SettingsDialogHelper.valueOf(getArguments().getString("extra.type")), new Object[]{value});
                }
            }
        });

        return builder.create();
    }

    @Override
    public void onAttach(Context context) {
        // Checked with instanceof, so a host without the callback leaves listener null instead of
        // throwing.
        if (context instanceof SettingsDialogCallback) {
            this.listener = (SettingsDialogCallback) context;
        }
        super.onAttach(context);
    }


    /**
     * Passing a null result array signals that the edit was abandoned.
     */
    private void notifyCancelled() {
        inputMethodManager.toggleSoftInput(0, 0);
        if (listener != null) {
            listener.onResult(SettingsDialogHelper.valueOf(getArguments().getString("extra.type")), null);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Back presses and outside touches report the same null result as the Cancel button.
        notifyCancelled();
        super.onCancel(dialog);
    }

    public static final SeekBarEditDialog newInstance(SettingsDialogHelper helper, float value, String units, float interval, int minValue, int maxValue, String title) {
        SeekBarEditDialog instance = new SeekBarEditDialog();

        Bundle arguments = new Bundle();
        // Stores the enum constant's name so onResult can look it up again with valueOf.
        arguments.putString("extra.type", helper.name());
        arguments.putFloat("extra.value", value);
        arguments.putString("extra.units", units);
        arguments.putFloat("extra.interval", interval);
        arguments.putInt("extra.min_value", minValue);
        arguments.putInt("extra.max_value", maxValue);
        arguments.putString("extra.title", title);

        instance.setArguments(arguments);
        return instance;
    }

}

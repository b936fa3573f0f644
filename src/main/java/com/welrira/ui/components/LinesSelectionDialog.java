/*
 * Dialog fragment that newInstance builds from a helper name, title and hint resources and the
 * current lines text, all carried in its arguments bundle. onCreateDialog reads these back into a
 * single-line text field. OK passes the trimmed text, together with the helper, to the activity's
 * SettingsDialogCallback. Cancel and back dismiss the dialog and finish the activity without a
 * result.
 */
package com.welrira.ui.components;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.EditText;

import com.welrira.Orange.R;
import com.welrira.ui.activity.dialogs.BaseDialog;
import com.welrira.ui.activity.menus.SettingsDialogHelper;
import com.welrira.ui.activity.menus.settings.SettingsDialogCallback;
import com.welrira.view.AlertDialogBuilder;

/**
 * Lets the user type the public transport lines to prefer or to avoid, and hands the text back to
 * the launching activity under the dialog's helper.
 */
public final class LinesSelectionDialog extends BaseDialog {

    private SettingsDialogCallback callback;
    private EditText linesText;

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // The stored name must match a SettingsDialogHelper name that valueOf accepts, or this
        // lookup fails.
        final SettingsDialogHelper helper = SettingsDialogHelper.valueOf(arguments.getString("key.extra_data_0"));

        this.linesText = new EditText(getActivity());
        // Single-line, so the whole list stays on one row and Enter does not insert a newline.
        this.linesText.setSingleLine(true);
        // The hint is an int resource id, so setHint(int) resolves it as a string resource.
        this.linesText.setHint(arguments.getInt("key.extra_data_2"));
        // A restored dialog keeps the text being typed; EditText saves it itself.
        if (savedInstanceState == null) {
            this.linesText.setText(arguments.getString("key.extra_data_3"));
        }

        AlertDialogBuilder builder = new AlertDialogBuilder(getActivity());
        builder.setTitle(arguments.getInt("key.extra_data_1"));
        builder.setView(this.linesText);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Trimming removes only surrounding whitespace, so "  12, 7 " becomes "12, 7"; the
                // text goes to the callback as the sole element of an Object array.
                callback.onResult(helper, new Object[] { linesText.getText().toString().trim() });
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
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
     * The hosting activity exists only to show this dialog, so closing the dialog also finishes it.
     */
    private void dismissAndFinish() {
        dismiss();
        getActivity().finish();
    }

    @Override
    public final void onAttach(Activity activity) {
        // Throws ClassCastException if the activity does not implement SettingsDialogCallback.
        this.callback = (SettingsDialogCallback) activity;
        super.onAttach(activity);
    }

    /**
     * The helper name picks the result type; title and hint are string resource ids.
     */
    public static LinesSelectionDialog newInstance(String helperName, int titleRes, int hintRes, String lines) {
        // The keys written here must match those that onCreateDialog reads; a null lines value
        // leaves the field empty.
        LinesSelectionDialog dialog = new LinesSelectionDialog();
        Bundle bundle = new Bundle();
        bundle.putString("key.extra_data_0", helperName);
        bundle.putInt("key.extra_data_1", titleRes);
        bundle.putInt("key.extra_data_2", hintRes);
        bundle.putString("key.extra_data_3", lines);
        dialog.setArguments(bundle);
        return dialog;
    }
}

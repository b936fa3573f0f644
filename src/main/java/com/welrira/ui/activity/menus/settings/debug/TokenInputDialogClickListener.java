/*
 * Shows a dialog titled "Input token" with one plain text field. OK passes the field itself to
 * TokenInputOkListener, and Cancel uses the shared cancel listener.
 */
package com.welrira.ui.activity.menus.settings.debug;

import android.app.AlertDialog;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

final class TokenInputDialogClickListener implements View.OnClickListener {
    private final SettingsDebugActivity activity;

    @Override
    public final void onClick(View v) {
        SettingsDebugActivity activity = this.activity;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Input token");
        // A new dialog and field are made on each click, and the field starts empty with plain
        // text input.
        EditText editText = new EditText(activity);
        editText.setText("");
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        builder.setView(editText);
        builder.setPositiveButton("OK", new TokenInputOkListener(activity, editText));
        builder.setNegativeButton("Cancel", DialogCancelListener.CANCEL_LISTENER);
        builder.show();
    }

    TokenInputDialogClickListener(SettingsDebugActivity activity) {
        this.activity = activity;
    }
}

/*
 * Positive button listener for the token dialog that hands the text field to the activity's
 * searchPoint when pressed.
 */
package com.welrira.ui.activity.menus.settings.debug;

import android.content.DialogInterface;
import android.widget.EditText;

final class TokenInputOkListener implements DialogInterface.OnClickListener {
    private final SettingsDebugActivity activity;
    /**
     * Keeps the field rather than a copy of its text, so searchPoint gets the text as typed up to
     * the press.
     */
    private final EditText editText;

    TokenInputOkListener(SettingsDebugActivity activity,
                                EditText editText) {
        this.activity = activity;
        this.editText = editText;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.searchPoint(editText);
    }
}

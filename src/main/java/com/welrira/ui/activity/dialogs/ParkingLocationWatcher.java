/*
 * Watches the level and spot fields of the save-parking-location dialog. After each edit it strips
 * newline characters from the edited text. It then enables the dialog's positive button only while
 * at least one of the two fields has text. The DialogInterface given to the constructor must be an
 * AlertDialog that contains both fields.
 */
package com.welrira.ui.activity.dialogs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;

import com.welrira.Orange.R;

public final class ParkingLocationWatcher implements TextWatcher {

    private final DialogInterface dialog;

    public ParkingLocationWatcher(DialogInterface dialog) {
        this.dialog = dialog;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {

        // strip line breaks so both fields stay single-line
        int length = editable.length();
        // The loop walks from the end towards the start, so deleting a character never shifts a
        // position still to be checked. For "a\nb" (length 3) it checks index 2, then removes the
        // newline at index 1, then checks index 0.
        while (length > 0) {
            if (editable.subSequence(length - 1, length).toString().equals("\n")) {
                editable.replace(length - 1, length, "");
            }
            length--;
        }

        AlertDialog ad = (AlertDialog) dialog;
        Button button = ad.getButton(DialogInterface.BUTTON_POSITIVE);

        button.setEnabled(false);

        EditText level = (EditText) ((AlertDialog) dialog).findViewById(R.id.parking_location_level);
        EditText spot = (EditText) ((AlertDialog) dialog).findViewById(R.id.parking_location_spot);

        // Both fields are checked because the edit may have been in either one: empty level and
        // empty spot disable Save, and text in either enables it.
        if (level.getText().toString().isEmpty() && spot.getText().toString().isEmpty()) {
            button.setEnabled(false);
        } else {
            button.setEnabled(true);
        }
    }
}

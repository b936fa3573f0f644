/*
 * Asks for a phone number in a single EditText and hands the text to the public listener field.
 * The text is sent either when the continue button is pressed or when the keyboard sends editor
 * action 6. The keyboard is shown while the dialog is built, and both submit paths call
 * setAdjustResize on the same SoftKeyboardHelper before reporting. Unlike the other dialogs here,
 * the listener is not taken from the activity, so the caller has to set it.
 */
package com.welrira.ui.activity.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welrira.Orange.R;
import com.welrira.ui.activity.core.SoftKeyboardHelper;
import com.welrira.view.AlertDialogBuilder;

public final class NumberInputDialog extends BaseDialog {
    /**
     * Can stay null; both submit paths check it and report nothing in that case.
     */
    public NumberInputListener listener;

    @NonNull
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        View editTextView = this.getActivity().getLayoutInflater().inflate(R.layout.edit_text_dialog_layout, null);
        SoftKeyboardHelper keyboardHelper = new SoftKeyboardHelper(this.getActivity(), false);
        final EditText phoneNumber = (EditText)editTextView.findViewById(R.id.edit_text);
        phoneNumber.setInputType(3);
        phoneNumber.setImeOptions(6);
        phoneNumber.setImeOptions(268435456);
        final AlertDialog dialog = new AlertDialogBuilder(this.getActivity()).setView(editTextView).setTitle(R.string.new_number).setPositiveButton(R.string.do_continue, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int n) {
                keyboardHelper.setAdjustResize();
                if (NumberInputDialog.this.listener != null) {
                    // Reports the raw text, which may be empty; no validation happens here.
                    NumberInputDialog.this.listener.onNumberEntered(phoneNumber.getText().toString());
                }
            }
        }).create();
        // Submits from the keyboard. The dialog is dismissed explicitly here, because only the
        // AlertDialog button closes the dialog on its own.
        phoneNumber.setOnEditorActionListener(new TextView.OnEditorActionListener(){

            @Override
            public final boolean onEditorAction(TextView textView, int n, KeyEvent keyEvent) {
                boolean handled = false;
                // Returning false for any other action code leaves that action to the default
                // handling.
                if (n == 6) {
                    dialog.dismiss();
                    keyboardHelper.setAdjustResize();
                    if (NumberInputDialog.this.listener != null) {
                        NumberInputDialog.this.listener.onNumberEntered(phoneNumber.getText().toString());
                    }
                    handled = true;
                }
                return handled;
            }
        });
        // The field is made focusable and focused before showKeyboard is called on it.
        phoneNumber.setFocusable(true);
        phoneNumber.setFocusableInTouchMode(true);
        phoneNumber.requestFocus();
        phoneNumber.requestFocusFromTouch();
        View focusedView = editTextView.findViewById(R.id.edit_text);
        keyboardHelper.showKeyboard(focusedView);
        return dialog;
    }

    public static NumberInputDialog newInstance() {
        return new NumberInputDialog();
    }

    public interface NumberInputListener {
        public void onNumberEntered(String number);
    }

}

/*
 * Handles editor actions from the e-mail spinner's text field. A NEXT with a valid selection moves
 * focus to the password field, found by id on the wizard activity; anything else closes the soft
 * keyboard.
 */
package com.welrira.ui.activity.registration;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.welrira.Orange.R;
import com.welrira.ui.activity.core.SoftKeyboardHelper;
import com.welrira.view.EditableSpinner;

/**
 * NEXT on the e-mail spinner moves on to the password field once the spinner holds a valid address;
 * any other action hides the keyboard.
 */
final class SpinnerEditorListener implements TextView.OnEditorActionListener {
    private final WizardFillDataActivity activity;
    private final EditableSpinner spinner;
    private final SoftKeyboardHelper keyboardHelper;

    SpinnerEditorListener(WizardFillDataActivity activity, EditableSpinner spinner, SoftKeyboardHelper keyboardHelper) {
        this.activity = activity;
        this.spinner = spinner;
        this.keyboardHelper = keyboardHelper;
    }

    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // A NEXT without a valid address falls through to the keyboard branch, so focus stays on
        // the spinner.
        if (actionId == EditorInfo.IME_ACTION_NEXT && this.spinner.hasValidSelection()) {
            this.activity.findViewById(R.id.pass).requestFocus();
            // Returning true consumes the action; the false below leaves the default editor
            // handling in place.
            return true;
        }
        this.keyboardHelper.hideKeyboard((EditText) v);
        return false;
    }
}

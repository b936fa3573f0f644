/*
 * A runnable that gives focus and a visible cursor to the controller's pending focus field and
 * opens the soft keyboard for it. It then clears the pending field, so running it again does
 * nothing.
 */
package com.welrira.ui.controller;

import android.view.inputmethod.InputMethodManager;

import com.welrira.ui.activity.core.SoftKeyboardHelper;
import com.welrira.view.HintsTextView;

public final class ShowKeyboardTask implements Runnable {
    final WaypointFieldsController controller;

    public ShowKeyboardTask(WaypointFieldsController controller) {
        this.controller = controller;
    }

    @Override
    public final void run() {
        // If no field is pending, for example after reset cleared it, the task does nothing.
        if(this.controller.pendingFocusField != null) {
            this.controller.pendingFocusField.requestFocus();
            this.controller.pendingFocusField.setCursorVisible(true);
            SoftKeyboardHelper helper = this.controller.keyboardHelper;
            HintsTextView field = this.controller.pendingFocusField;
            // The input method manager comes from the controller's keyboard helper; the keyboard
            // is toggled and also shown explicitly for this field.
            InputMethodManager manager = helper.getInputMethodManager();
            manager.toggleSoftInput(2, 1);
            manager.showSoftInput(field, 2);
            this.controller.pendingFocusField = null;
        }
    }
}

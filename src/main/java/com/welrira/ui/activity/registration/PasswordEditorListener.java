/*
 * Passes on only the view and the action id, dropping the key event. The wizard's return value
 * decides whether the editor action counts as handled.
 */
package com.welrira.ui.activity.registration;

import android.view.KeyEvent;
import android.widget.TextView;

/**
 * Hands the editor actions of the password and nickname fields to the wizard.
 */
final class PasswordEditorListener implements TextView.OnEditorActionListener {
    private final WizardFillDataActivity activity;

    PasswordEditorListener(WizardFillDataActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        return this.activity.onPasswordEditorAction(v, actionId);
    }
}

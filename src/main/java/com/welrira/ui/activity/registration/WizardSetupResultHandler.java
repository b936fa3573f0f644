/*
 * Returns the data screen's intent to the wizard's caller as RESULT_OK and closes the wizard.
 */
package com.welrira.ui.activity.registration;

import android.app.Activity;
import android.content.Intent;

/**
 * Ends the wizard once the data screen has set the account up: its result goes straight to the
 * wizard's caller, without a welcome screen.
 */
final class WizardSetupResultHandler {

    private WizardSetupResultHandler() {
    }

    static void handleResult(Activity activity, Intent data) {
        // Set before finish, so that the result is delivered.
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }
}

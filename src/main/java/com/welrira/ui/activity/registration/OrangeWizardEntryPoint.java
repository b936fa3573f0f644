/*
 * Entry point of a registration wizard that uses OrangeRegistrationActivity as its wait screen and
 * handles two returns itself. A cancelled request 5888 whose data marks the negative button
 * force-closes the wizard. A cancelled request 6144 from the wait screen opens RegulatoryActivity
 * with GO_AHEAD. All other results go to GhostRegistrationActivity.
 */
package com.welrira.ui.activity.registration;

import android.content.Intent;

import com.welrira.ui.activity.core.RegulatoryActivity;

public class OrangeWizardEntryPoint extends GhostRegistrationActivity {

    @Override
    protected void onActivityResultPostService(int requestCode, int resultCode, Intent data) {
        if (data != null && resultCode == RESULT_CANCELED && 5888 == requestCode
                && data.getBooleanExtra("extra.negative_button_clicked", false)) {
            forceClose();
        } else if (6144 == requestCode && resultCode == RESULT_CANCELED) {
            RegulatoryActivity.start(this, RegistrationAction.GO_AHEAD);
        } else {
            super.onActivityResultPostService(requestCode, resultCode, data);
        }
    }

    @Override
    protected final void launchWaitScreen() {
        OrangeRegistrationActivity.launch(this);
    }
}

/*
 * A wait screen that finishes itself when the pending service result code is 0 or 1 and passes
 * every other code to BrandsWaitActivity. launch starts it with request code 6144, which
 * OrangeWizardEntryPoint checks when it returns.
 */
package com.welrira.ui.activity.registration;

import android.app.Activity;
import android.content.Intent;

public class OrangeRegistrationActivity extends BrandsWaitActivity {

    @Override
    protected final void handlePendingServiceResult(int resultCode, Intent data) {
        switch (resultCode) {
            case 0:
            case 1:
                finish();
                break;
            default:
                super.handlePendingServiceResult(resultCode, data);
                break;
        }
    }

    public static void launch(Activity activity) {
        activity.startActivityForResult(new Intent(activity, OrangeRegistrationActivity.class), 6144);
    }
}

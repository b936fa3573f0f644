/*
 * Entry screen of the registration flow that sends analytics events when the flow starts and when
 * the user leaves it with back.
 */
package com.welrira.ui.activity.registration;

import android.os.Bundle;

import com.welrira.services.tracker.Action;
import com.welrira.services.tracker.Category;
import com.welrira.services.tracker.EventHitBuilder;
import com.welrira.services.tracker.Label;
import com.welrira.ui.activity.core.BaseActivity;

public class RegistrationActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state is null only on a fresh start, so recreating the activity does not log a
        // second start event.
        if (savedInstanceState == null) {
            (new EventHitBuilder(this.getApplication())).withCategory(Category.REGISTRATION).withAction(Action.START_REGISTRATION_FLOW).send();
        }
    }

    @Override
    public void onBackPressed() {
        (new EventHitBuilder(this.getApplication())).withCategory(Category.REGISTRATION).withAction(Action.START_REGISTRATION_FLOW).withLabel(Label.GO_BACK).send();
        // The flow is force-closed before the default back handling runs.
        this.forceClose();
        super.onBackPressed();
    }
}

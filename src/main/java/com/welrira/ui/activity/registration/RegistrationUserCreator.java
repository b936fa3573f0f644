/*
 * Starts BrandsWaitActivity for a result from the given activity; the caller's onActivityResult
 * must check request code 5635 to pick that result up.
 */
package com.welrira.ui.activity.registration;

import android.app.Activity;
import android.content.Intent;

/**
 * Creates a new user without the data form: the wait screen submits a registration with no login
 * name, and its result comes back to the caller under request code 5635.
 */
final class RegistrationUserCreator {

    private RegistrationUserCreator() {
    }

    static void start(Activity activity) {
        activity.startActivityForResult(new Intent(activity, BrandsWaitActivity.class), 5635);
    }
}

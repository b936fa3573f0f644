/*
 * Runnable that starts RegulationsInfoActivity in PRIVACY_POLICY mode from the given
 * ServiceDetailsActivity, so the start can be posted or deferred.
 */
package com.welrira.ui.activity.core;

final class PrivacyPolicyRunnable implements Runnable {

    private final ServiceDetailsActivity activity;

    PrivacyPolicyRunnable(ServiceDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        RegulationsInfoActivity.start(this.activity, RegulationsInfoActivity.Mode.PRIVACY_POLICY);
    }
}

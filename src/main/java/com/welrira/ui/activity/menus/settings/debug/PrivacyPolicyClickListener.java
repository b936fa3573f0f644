/*
 * Click handler that opens the regulations screen in privacy policy mode from the captured
 * settings debug activity, the same path EulaClickListener uses for the EULA.
 */
package com.welrira.ui.activity.menus.settings.debug;

import android.view.View;

import com.welrira.ui.activity.core.RegulationsInfoActivity;

final class PrivacyPolicyClickListener implements View.OnClickListener {
    private final SettingsDebugActivity activity;

    @Override
    public final void onClick(View v) {
        RegulationsInfoActivity.start(activity, RegulationsInfoActivity.Mode.PRIVACY_POLICY);
    }

    PrivacyPolicyClickListener(SettingsDebugActivity activity) {
        this.activity = activity;
    }
}

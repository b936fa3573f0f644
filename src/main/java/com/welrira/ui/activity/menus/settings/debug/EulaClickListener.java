/*
 * Click handler that opens the regulations screen in EULA mode, using the captured settings debug
 * activity as the starting context.
 */
package com.welrira.ui.activity.menus.settings.debug;

import android.view.View;

import com.welrira.ui.activity.core.RegulationsInfoActivity;

final class EulaClickListener implements View.OnClickListener {
    private final SettingsDebugActivity activity;

    @Override
    public final void onClick(View v) {
        RegulationsInfoActivity.start(activity, RegulationsInfoActivity.Mode.EULA);
    }

    EulaClickListener(SettingsDebugActivity activity) {
        this.activity = activity;
    }
}

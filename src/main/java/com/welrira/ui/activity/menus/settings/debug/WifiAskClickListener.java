/*
 * Click handler that launches SsoWebViewActivity from the settings debug activity with
 * WifiState.ASK and the fixed value 2234.
 */
package com.welrira.ui.activity.menus.settings.debug;

import android.view.View;

import com.welrira.ui.activity.core.SsoWebViewActivity;
import com.welrira.ui.activity.core.WifiManageableWebViewActivity;

final class WifiAskClickListener implements View.OnClickListener {
    private final SettingsDebugActivity activity;

    @Override
    public final void onClick(View v) {
        SsoWebViewActivity.launch(activity, WifiManageableWebViewActivity.WifiState.ASK, 2234);
    }

    WifiAskClickListener(SettingsDebugActivity activity) {
        this.activity = activity;
    }
}

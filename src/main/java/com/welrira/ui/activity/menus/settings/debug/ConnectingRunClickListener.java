/*
 * Click handler that sets the connection manager's connecting state to RUNNING. It fetches the
 * context service from the activity at click time rather than holding it.
 */
package com.welrira.ui.activity.menus.settings.debug;

import android.view.View;

import com.welrira.services.remote.UnauthorizedServerConnectionManager;

final class ConnectingRunClickListener implements View.OnClickListener {
    private final SettingsDebugActivity activity;

    @Override
    public final void onClick(View v) {
        activity.getContextService().serverConnectionManager.setConnectingState(UnauthorizedServerConnectionManager.ConnectingState.RUNNING);
    }

    ConnectingRunClickListener(SettingsDebugActivity activity) {
        this.activity = activity;
    }
}

/*
 * Click handler that marks the connection manager's connecting state STOPPED and then disconnects
 * it. It reads the manager from the activity's context service on each click.
 */
package com.welrira.ui.activity.menus.settings.debug;

import android.view.View;

import com.welrira.services.context.ContextService;
import com.welrira.services.remote.ServerConnectionManager;
import com.welrira.services.remote.UnauthorizedServerConnectionManager;

final class ConnectingStopClickListener implements View.OnClickListener {
    private final SettingsDebugActivity activity;

    @Override
    public final void onClick(View v) {
        ContextService contextService = activity.getContextService();
        ServerConnectionManager manager = contextService.serverConnectionManager;
        // The state is set before disconnect, so it already reads STOPPED while the disconnect
        // runs.
        manager.setConnectingState(UnauthorizedServerConnectionManager.ConnectingState.STOPPED);
        manager.disconnect();
    }

    ConnectingStopClickListener(SettingsDebugActivity activity) {
        this.activity = activity;
    }
}

/*
 * Sends a test notification report. A fresh notification state gets a "TEST " log entry, is turned
 * into a request, and runs as a job whose result goes to GcmTestCallback.
 */
package com.welrira.ui.activity.menus.settings.debug;

import android.view.View;

import com.welrira.gcm.NotificationState;
import com.welrira.jobs.NotificationReportJob;
import com.welrira.net.protocol.request.NotificationReportRequest;
import com.welrira.services.context.ContextService;

final class GcmTestClickListener implements View.OnClickListener {
    private final SettingsDebugActivity activity;

    @Override
    public final void onClick(View v) {
        SettingsDebugActivity activity = this.activity;
        NotificationState state = new NotificationState();
        ContextService contextService = activity.getContextService();
        state.appendLog("TEST ");
        // The request carries the registration secret and the client config, both read anew from
        // the context service on each click.
        NotificationReportRequest request = state.createRequest(contextService.registrationStore.secret, contextService.getClientConfig());
        contextService.jobExecutor.execute(new GcmTestCallback(activity), new NotificationReportJob(request));
    }

    GcmTestClickListener(SettingsDebugActivity activity) {
        this.activity = activity;
    }
}

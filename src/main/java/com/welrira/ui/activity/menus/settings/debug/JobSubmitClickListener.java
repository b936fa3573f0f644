/*
 * Runs a voice samples job through executeWithDialog with the activity as the dialog host.
 * VoiceSamplesCallback receives the result along with the same job executor.
 */
package com.welrira.ui.activity.menus.settings.debug;

import android.view.View;

import com.welrira.jobs.VoiceSamplesJob;
import com.welrira.net.protocol.objects.ContentHash;
import com.welrira.net.protocol.request.VoiceSampleHashRequest;
import com.welrira.services.context.ContextService;
import com.welrira.ui.utils.jobdialogs.JobExecutor;

final class JobSubmitClickListener implements View.OnClickListener {
    private final SettingsDebugActivity activity;
    private final ContextService contextService;

    @Override
    public final void onClick(View v) {
        SettingsDebugActivity activity = this.activity;
        JobExecutor jobExecutor = contextService.jobExecutor;
        // Both hashes in the request are built from new zero-length byte arrays on each click. The
        // executor comes from the context service given at construction.
        jobExecutor.executeWithDialog(new VoiceSamplesCallback(activity, jobExecutor), new VoiceSamplesJob(new VoiceSampleHashRequest(new ContentHash(new byte[0]), new ContentHash(new byte[0]))), activity);
    }

    JobSubmitClickListener(SettingsDebugActivity activity, ContextService contextService) {
        this.activity = activity;
        this.contextService = contextService;
    }
}

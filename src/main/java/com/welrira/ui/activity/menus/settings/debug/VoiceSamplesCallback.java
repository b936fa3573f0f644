/*
 * Job callback for the voice samples request. It casts the result to SamplesResponse and passes
 * it, together with the executor given at construction, to dumpVoiceSizes.
 */
package com.welrira.ui.activity.menus.settings.debug;

import com.welrira.jobs.CancelableJob;
import com.welrira.net.protocol.errors.SamplesResponse;
import com.welrira.ui.activity.core.BaseActivity;
import com.welrira.ui.utils.jobdialogs.JobExecutor;

/**
 * Passes the voice samples response on, so that per-voice size requests can start.
 */
final class VoiceSamplesCallback extends BaseActivity.JobCallback {
   final SettingsDebugActivity activity;
   /**
    * The executor handed on to dumpVoiceSizes for the follow-up requests.
    */
   final JobExecutor executor;

   VoiceSamplesCallback(SettingsDebugActivity activity, JobExecutor executor) {
      activity.super();
      this.activity = activity;
      this.executor = executor;
   }

   @Override
   public final void onResult(CancelableJob job, Object result) {
      SamplesResponse response = (SamplesResponse) result;
      SettingsDebugActivity.dumpVoiceSizes(this.activity, this.executor, response);
   }
}

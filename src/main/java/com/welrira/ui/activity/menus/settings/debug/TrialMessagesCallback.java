/*
 * Job callback for the status request that casts the result to PromptRequest and hands it to
 * showTrialMessages on the debug activity.
 */
package com.welrira.ui.activity.menus.settings.debug;

import com.welrira.jobs.CancelableJob;
import com.welrira.net.protocol.errors.PromptRequest;
import com.welrira.ui.activity.core.BaseActivity;

/**
 * Passes the status response on to the trial messages dialog.
 */
final class TrialMessagesCallback extends BaseActivity.JobCallback {
   final SettingsDebugActivity activity;

   TrialMessagesCallback(SettingsDebugActivity activity) {
      // activity.super() makes the activity the outer instance of this inner callback class.
      activity.super();
      this.activity = activity;
   }

   @Override
   public final void onResult(CancelableJob job, Object result) {
      PromptRequest response = (PromptRequest) result;
      SettingsDebugActivity.showTrialMessages(this.activity, response);
   }
}

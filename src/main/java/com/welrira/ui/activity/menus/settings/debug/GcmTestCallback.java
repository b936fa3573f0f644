/*
 * Both outcomes go through the same static showStatus, so failure and success share one display.
 * Neither the job, the exception nor the result is inspected.
 */
package com.welrira.ui.activity.menus.settings.debug;

import com.welrira.exceptions.JobException;
import com.welrira.jobs.CancelableJob;
import com.welrira.ui.utils.jobdialogs.JobCallback;

/**
 * Shows "OK" or "NOK" in a message dialog depending on the job outcome.
 */
final class GcmTestCallback extends JobCallback {
   final SettingsDebugActivity activity;

   GcmTestCallback(SettingsDebugActivity activity) {
      super();
      this.activity = activity;
   }

   @Override
   public final void onError(CancelableJob job, JobException e) {
      // Every failure reason collapses to the same status text.
      SettingsDebugActivity.showStatus(this.activity, "NOK");
   }

   @Override
   public final void onSuccess(CancelableJob job, Object result) {
      SettingsDebugActivity.showStatus(this.activity, "OK");
   }
}

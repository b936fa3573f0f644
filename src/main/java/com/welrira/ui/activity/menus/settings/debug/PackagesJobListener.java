/*
 * Job listener for the packages request. A result is cast to PackagesRequest, its available
 * packages are saved in the activity's pendingInfo, and that same list is shown; success and
 * failure only call DebugLog.isEnabled.
 */
package com.welrira.ui.activity.menus.settings.debug;

import com.welrira.exceptions.JobException;
import com.welrira.jobs.CancelableJob;
import com.welrira.logging.DebugLog;
import com.welrira.net.protocol.errors.PackagesRequest;
import com.welrira.ui.utils.jobdialogs.JobListener;

/**
 * Stores the fetched packages in pendingInfo before showing them, so later requests reuse them.
 */
final class PackagesJobListener implements JobListener {
   final SettingsDebugActivity activity;

   PackagesJobListener(SettingsDebugActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onSuccess(CancelableJob job) {
      DebugLog.isEnabled();
   }

   @Override
   public final void onResult(CancelableJob job, Object result) {
      PackagesRequest response = (PackagesRequest) result;
      DebugLog.isEnabled();
      // The assignment runs before showPackages, so pendingInfo is already set while the list is
      // shown.
      SettingsDebugActivity.showPackages(this.activity, this.activity.pendingInfo = response.getAvailablePkgs());
   }

   @Override
   public final void onFailure(CancelableJob job, JobException e) {
      DebugLog.isEnabled();
   }
}

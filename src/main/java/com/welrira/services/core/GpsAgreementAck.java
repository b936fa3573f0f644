/*
 * Sends the server a one-time acknowledgement that the user agreed to GPS use, and records it
 * locally once the server has accepted it. refresh acts only when three things hold: the server
 * acknowledgement flag is still false, Flavor.ORANGE.orange is true, and the user's GPS agreement
 * flag is true. Only then is a GpsAgreementJob stamped with the current time handed to the
 * JobExecutor.
 */
package com.welrira.services.core;

import com.welrira.Flavor;
import com.welrira.exceptions.JobException;
import com.welrira.jobs.CancelableJob;
import com.welrira.jobs.GpsAgreementJob;
import com.welrira.net.protocol.request.GpsAgreementRequest;
import com.welrira.services.core.providers.Refreshable;
import com.welrira.settings.PersistentRegistryKeys;
import com.welrira.settings.PersistentSettingsStore;
import com.welrira.ui.utils.jobdialogs.JobCallback;
import com.welrira.ui.utils.jobdialogs.JobExecutor;

public final class GpsAgreementAck implements Refreshable {
   final PersistentSettingsStore settings;
   private final JobExecutor jobRunner;

   public GpsAgreementAck(JobExecutor jobRunner, PersistentSettingsStore settings) {
      this.jobRunner = jobRunner;
      this.settings = settings;
   }

   @Override
   public final void refresh() {
      if(!this.settings.getBoolean(PersistentRegistryKeys.USER_AGREED_FOR_GPS_SERVER_ACK) && Flavor.ORANGE.orange
            && this.settings.getBoolean(PersistentRegistryKeys.USER_AGREED_FOR_GPS)) {
         GpsAgreementRequest ta = new GpsAgreementRequest(System.currentTimeMillis());
         GpsAgreementJob j = new GpsAgreementJob(ta);
         // Only success sets the acknowledgement flag, so after an error the next refresh builds
         // and sends the request again.
         JobCallback callback = new JobCallback() {
            @Override
            public final void onError(CancelableJob job, JobException e) {
            }

            @Override
            public final void onSuccess(CancelableJob job, Object result) {
               GpsAgreementAck.this.settings.putBoolean(PersistentRegistryKeys.USER_AGREED_FOR_GPS_SERVER_ACK, true);
            }
         };
         this.jobRunner.execute(callback, j);
      }
   }
}

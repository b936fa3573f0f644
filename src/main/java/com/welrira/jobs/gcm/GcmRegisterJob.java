/*
 * Registers the device with Google Cloud Messaging for the sender IDs given at construction, as a
 * cancelable job whose result is the registration ID string.
 */
package com.welrira.jobs.gcm;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.welrira.Orange.R;
import com.welrira.exceptions.JobException;
import com.welrira.gcm.GcmException;
import com.welrira.jobs.CancelableJob;

import java.io.IOException;

public final class GcmRegisterJob extends CancelableJob {
  
  public final String[] senderIds;
  private final Context context;

  public GcmRegisterJob(Context context, String... senderIds) {
    this.context = context;
    this.senderIds = senderIds;
  }

  @Override
  public String perform() throws JobException {
    // Play services availability is checked first; any result other than SUCCESS is thrown as a
    // GcmException carrying that code, so register is never attempted.
    final int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this.context);
    if (resultCode != ConnectionResult.SUCCESS) {
      throw new GcmException(resultCode);
    }

    try {
      return GoogleCloudMessaging.getInstance(this.context).register(senderIds);
    } catch (final IOException e) {
      getClass().getSimpleName();
      // An IOException from register becomes a JobException holding only the GCM error string
      // resource.
      throw new JobException(R.string.gcm_error);
    }
  }

}

/*
 * Unregisters the device from Google Cloud Messaging as a cancelable job, after confirming that
 * Google Play services are available; the job produces no value.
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

public final class GcmUnregisterJob extends CancelableJob {
  
  private final Context context;

  public GcmUnregisterJob(Context context) {
    this.context = context;
  }

  @Override
  public Void perform() throws JobException {
    // If Play services are unavailable, a GcmException with the status code is thrown before any
    // GCM call is made.
    final int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this.context);
    if (resultCode != ConnectionResult.SUCCESS) {
      throw new GcmException(resultCode);
    }
    try {
      final GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this.context);
      gcm.unregister();
    } catch (final IOException e) {
      getClass().getSimpleName();
      // An IOException from unregister becomes a JobException holding the GCM error string
      // resource.
      throw new JobException(R.string.gcm_error);
    }
    // With a Void result type, null is the only value that can be returned on success.
    return null;
  }
}

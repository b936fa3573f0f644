/*
 * Notified when a job of the class it registered for starts or stops.
 */
package com.welrira.lifecycle.callbacks;

import com.welrira.jobs.CancelableJob;

public interface JobStateListener {

  void onJobStarted(CancelableJob job);

  void onJobStopped(CancelableJob job);
}

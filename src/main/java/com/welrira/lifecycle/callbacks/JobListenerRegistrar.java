/*
 * Registers listeners per job class and fans job start and stop events out to them.
 */
package com.welrira.lifecycle.callbacks;

import com.welrira.jobs.CancelableJob;

public interface JobListenerRegistrar {

  void addListener(Class jobClass, JobStateListener listener);
  void onJobStarted(CancelableJob job);
  void onJobStopped(CancelableJob job);
}

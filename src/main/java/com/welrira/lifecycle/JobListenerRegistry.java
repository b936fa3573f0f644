/*
 * Routes job start and stop events to the listeners registered for the job's class. Registration
 * and lookup share the instance lock, while callbacks run outside it on a snapshot.
 */
package com.welrira.lifecycle;

import com.welrira.jobs.CancelableJob;
import com.welrira.lifecycle.callbacks.JobListenerRegistrar;
import com.welrira.lifecycle.callbacks.JobStateListener;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public final class JobListenerRegistry implements JobListenerRegistrar {

  /**
   * Keyed by exact class, with listeners held as weak keys, so a listener that is garbage
   * collected drops out.
   */
  private final Map<Class, WeakHashMap<JobStateListener, Object>> listenersByClass = new HashMap<>();

  @Override
  public final synchronized void addListener(Class jobClass, JobStateListener listener) {
    WeakHashMap<JobStateListener, Object> listeners = listenersByClass.get(jobClass);
    // Creates the class's map on first registration; adding the same listener twice keeps one
    // entry.
    if (listeners == null)
      listenersByClass.put(jobClass, listeners = new WeakHashMap<>());
    listeners.put(listener, null);
  }

  @Override
  public final void onJobStarted(CancelableJob job) {
    dispatch(true, job);
  }

  @Override
  public final void onJobStopped(CancelableJob job) {
    dispatch(false, job);
  }

  private void dispatch(boolean started, CancelableJob job) {
    Set<JobStateListener> listeners;
    synchronized (this) {
      // Lookup uses the job's runtime class exactly, so listeners registered for a superclass or
      // an interface receive nothing.
      WeakHashMap<JobStateListener, Object> listenersMap = listenersByClass.get(job.getClass());
      if (listenersMap == null)
        return;
      // Copies the keys under the lock so that registrations during dispatch do not affect this
      // pass; call order follows HashSet and is unspecified.
      listeners = new HashSet<>(listenersMap.keySet());
    }
    for (JobStateListener listener : listeners)
      if (started)
        listener.onJobStarted(job);
      else
        listener.onJobStopped(job);
  }
}

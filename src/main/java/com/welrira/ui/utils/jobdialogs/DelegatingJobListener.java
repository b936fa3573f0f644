/*
 * Forwards every job callback unchanged to a wrapped listener. Subclasses can override a callback
 * and still reach the delegate through super.
 */
package com.welrira.ui.utils.jobdialogs;

import com.welrira.exceptions.JobException;
import com.welrira.jobs.CancelableJob;

/**
 * Delegating to a listener operations.
 */
public class DelegatingJobListener<V, T extends CancelableJob<V>> implements JobListener<V, T> {
  /**
   * Target of all forwarded calls, set once in the constructor.
   */
  private final JobListener<V, T> delegate;

  public DelegatingJobListener(final JobListener<V, T> delegate) {
    this.delegate = delegate;
  }

  @Override
  public void onFailure(final T job, final JobException exception) {
    delegate.onFailure(job, exception);
  }

  @Override
  public void onResult(final T job, final V rv) {
    delegate.onResult(job, rv);
  }

  @Override
  public void onSuccess(final T job) {
    delegate.onSuccess(job);
  }
}

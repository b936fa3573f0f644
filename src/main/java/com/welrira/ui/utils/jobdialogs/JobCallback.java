/*
 * Folds the three listener callbacks into two abstract methods: results go to onSuccess with the
 * job and value, while failures and result-less successes go to onError.
 */
package com.welrira.ui.utils.jobdialogs;

import com.welrira.exceptions.JobException;
import com.welrira.jobs.CancelableJob;

/**
 * Unified callback for easier handling of jobs.
 */
public abstract class JobCallback<V, T extends CancelableJob<V>> implements JobListener<V, T> {
  public abstract void onError(T e, JobException exception);

  @Override
  public final void onResult(T e, V v) {
    this.onSuccess(e, v);
  }

  @Override
  public final void onFailure(T e, JobException exception) {
    this.onError(e, exception);
  }

  @Override
  public final void onSuccess(T e) {
    // A success without a result is reported as onError with a null exception, so onError
    // implementations must accept null.
    this.onError(e, (JobException) null);
  }

  public abstract void onSuccess(T job, V result);
}

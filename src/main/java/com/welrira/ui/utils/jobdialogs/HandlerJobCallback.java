/*
 * Moves each job callback onto the thread of a given Handler. Every override posts a Runnable that
 * calls the superclass forwarding method, so the delegate runs later on the handler's looper
 * instead of on the calling thread.
 */
package com.welrira.ui.utils.jobdialogs;

import android.os.Handler;

import com.welrira.exceptions.JobException;
import com.welrira.jobs.CancelableJob;

public final class HandlerJobCallback<V, T extends CancelableJob<V>> extends DelegatingJobListener<V, T> {
  private final Handler handler;

  public HandlerJobCallback(final Handler handler, final JobListener<V, T> delegate) {
    super(delegate);
    this.handler = handler;
  }

  @Override
  public final void onFailure(final T job, final JobException exception) {
    // Returns at once; the job and exception are captured by the Runnable, and callbacks reach the
    // delegate in the order the handler runs them.
    handler.post(
      new Runnable() {
        public final void run() {
          // The qualified super call reaches DelegatingJobListener's forwarding rather than this
          // override, which would only post again.
          HandlerJobCallback.super.onFailure(job, exception);
        }
      });
  }

  @Override
  public final void onResult(final T job, final V rv) {
    handler.post(
      new Runnable() {
        public final void run() {
          HandlerJobCallback.super.onResult(job, rv);
        }
      });
  }

  @Override
  public final void onSuccess(final T job) {
    handler.post(
            new Runnable() {
              public final void run() {
                HandlerJobCallback.super.onSuccess(job);
              }
            });
  }
}

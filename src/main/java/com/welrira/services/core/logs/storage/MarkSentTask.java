/*
 * Background task that sets the sent flag to 1 for the given ids. It holds the shared lock for the
 * whole update and reports the result to its listener.
 */
package com.welrira.services.core.logs.storage;

import android.content.Context;

/**
 * update task.
 */
public final class MarkSentTask extends AsyncLogTask<Long> {

  private final boolean markAsSent;
  private final SentFlagUpdater updater;

  @Override
  protected final Boolean process(LogDatabase database, Long[] logs) {
    return markLogs(database, logs);
  }

  public MarkSentTask(Context context, Object lock, SendListener listener) {
    super(context, lock, listener);
    this.markAsSent = true;
    this.updater = new SentFlagUpdater();
  }

  private Boolean markLogs(LogDatabase logDatabase, Long[] idx) {

    synchronized (lock) {
      return SentFlagUpdater.updateSentFlags(logDatabase, idx, markAsSent);
    }
  }
}

/*
 * Background task that stores a batch of entries through LogInserter while holding the shared
 * lock, so it does not run alongside other code synchronized on that lock. The insert result goes
 * to the listener.
 */
package com.welrira.services.core.logs.storage;

import android.content.Context;

import com.welrira.services.core.logs.LogEntry;

import java.util.Arrays;

public final class SendTask extends AsyncLogTask<LogEntry> {


  private final LogInserter inserter;

  @Override
  protected final Boolean process(LogDatabase database, LogEntry[] logs) {
    return sendLogs(database, logs);
  }

  public SendTask(Context context, Object lock, SendListener listener) {
    super(context, lock, listener);
    this.inserter = new LogInserter(context);
  }

  private Boolean sendLogs(LogDatabase logDatabase, LogEntry[] logs) {

    synchronized (lock) {
      return this.inserter.insertAndTrim(logDatabase, Arrays.asList(logs));
    }
  }
}

package com.welrira.services.core.logs.storage;

import android.content.Context;

import com.welrira.services.core.logs.LogEntry;

import java.util.List;
import java.util.concurrent.ExecutionException;

/**
 * Asynchronously sends logs to database.
 */
public final class AsyncLogSender implements LogSender {

  private final Context context;
  private final SendListener listener;
  private final Object lock;

  @Override
  public final void sendAsync(List<LogEntry> entries) {
    // Returns at once; the listener is notified on the main thread when the task finishes.
    new SendTask(context, lock, listener).execute(entries.toArray(new LogEntry[0]));
  }

  /**
   * Block thread until done (use sparingly and only within buffer).
   * @param entries
   */
  @Override
  public final void sendAndWait(List<LogEntry> entries) {

    // The task is still started through execute, so calling this on the main thread would block
    // forever, because onPostExecute needs that thread.
    try {
      SendTask sendTask = new SendTask(context, lock, this.listener);
      sendTask.execute(entries.toArray(new LogEntry[0]));
      // An interruption or failure is only printed, and the listener may then never reset the
      // flushing flag.
      sendTask.get();
    } catch (InterruptedException e) {
      e.printStackTrace();
    } catch (ExecutionException e) {
      e.printStackTrace();
    }
  }

  public AsyncLogSender(Context context, SendListener listener, Object lock) {
    this.context = context;

    this.listener = listener;

    this.lock = lock;

  }

  /**
   * Modifies sent field
   * @param sentLogs
   */
  @Override
  public final void markSent(long[] sentLogs) {

    // Marking touches no buffered entry, so its completion is not reported to the buffer, where
    // it would end a flush that is still running.
    final MarkSentTask task = new MarkSentTask(context, lock, new SendListener() {
      @Override
      public void onSendComplete(boolean success) {
      }
    });

    Long[] toRemove = new Long[sentLogs.length];

    for (int i = 0; i < sentLogs.length; i++) {
      toRemove[i] = Long.valueOf(sentLogs[i]);
    }

    task.execute(toRemove);
  }
}

package com.welrira.services.core.logs.storage;

import android.content.Context;
import android.text.format.DateUtils;

import com.welrira.services.core.logs.LogCategory;
import com.welrira.services.core.logs.LogEntry;
import com.welrira.utils.collections.SortedInsertionList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Class that keeps using android storage capacity to minimum. Holds logs in memory,
 * reads and stores them from database.
 */
public final class LogBuffer implements LogRepository, SendListener {

  /**
   * The capacity is 1000 entries per log category, so it grows when categories are added.
   */
  static final int limit = LogCategory.values().length * 1000; // capacity of the in-memory buffer
  private final static int sendThreshold = 200;
  private static final long writeInterval = DateUtils.MINUTE_IN_MILLIS;
  private static final Object bufferLock = new Object();
  private static final Object dbLock = new Object();

  /**
   * Entries are kept sorted by time regardless of the order in which they arrive.
   */
  private final List<LogEntry> pending = new SortedInsertionList<LogEntry>(limit, LogEntry.TIME_ORDER);
  private final LogReader reader;
  private final LogSender sender;
  /**
   * Holds exactly what the running flush wrote, so that on success only those entries leave the
   * buffer.
   */
  private volatile List<LogEntry> sentSnapshot = Collections.emptyList(); // entries included in last flush

  private volatile boolean flushing = false; // true when writing --> Listener --> unset flag
  private volatile long lastFlush = 0;

  public LogBuffer(Context context) {
    this.reader = new DatabaseLogReader(context, dbLock);
    this.sender = new AsyncLogSender(context, this, dbLock);
  }


  @Override
  public final void add(LogEntry entry) {
    boolean emptyBufferForced = false;
    synchronized (bufferLock) {
      pending.add(entry);
      final long delta = System.currentTimeMillis() - lastFlush;
      // Flushes once more than 200 entries are pending, or when over a minute has passed since the
      // last flush ended; with lastFlush at 0, the first add always flushes.
      final boolean hasToEmpty = pending.size() > sendThreshold || delta > writeInterval;
      emptyBufferForced = hasToEmpty;
    }
    // The send happens outside bufferLock; sendAll rechecks the flag under the lock, so two racing
    // adds start only one flush.
    if (!flushing && emptyBufferForced) {
      sendAll();
    }
  }

  /**
   * Sends the whole buffer.
   */
  @Override
  public final void sendAll() {
    synchronized (bufferLock) {
      if (!flushing) {
        flushing = true;
        // The copy is taken so that adds made during the flush do not change what is being
        // written.
        sentSnapshot = new ArrayList<LogEntry>(pending);
        this.sender.sendAsync(sentSnapshot);
      }
    }
  }

  /**
   * Synchronously sends buffered entries that are not part of a flush in progress.
   */
  @Override
  public final void sendNew() {
    synchronized (bufferLock) {
      List<LogEntry> tmp = new ArrayList<LogEntry>(pending);
      if (flushing) {
        // Only the part of the snapshot that a running flush already covers is dropped from this
        // send.
        tmp.removeAll(sentSnapshot);
      } else {
        sentSnapshot = tmp;
      }
      flushing = true;
      // Blocks the caller while holding bufferLock, until the insert task finishes.
      this.sender.sendAndWait(tmp);
    }
  }

  /**
   * Sets sent flag for given logs.
   *
   * @param sentLogs ids of logs.
   */
  @Override
  public final void markSent(long[] sentLogs) {
    synchronized (dbLock) {
      this.sender.markSent(sentLogs);
    }
  }

  /**
   * Exports unsent logs of the given categories.
   *
   * @param categories
   * @return logs as text, one per line
   */
  @Override
  public final String exportCategories(List<String> categories) {
    // While a flush runs, an empty export is returned instead of reading the database.
    return flushing ? toText(Collections.<LogEntry>emptyList()) : toText(this.reader.readUnsent(categories));
  }

  /**
   * Exports the most recent system logs.
   *
   * @return logs as text, one per line
   */
  @Override
  public final String exportAll() {
    return toText(this.reader.readRecent());
  }

  @Override
  public final void onSendComplete(boolean success) {
    synchronized (bufferLock) {
      if (success) {
        // On failure the entries stay pending and are retried in the next flush.
        pending.removeAll(sentSnapshot);
      }
      // Updated on failure too, so a failing database is retried at most once per write interval
      // unless the size threshold is passed.
      lastFlush = System.currentTimeMillis();
      flushing = false;
    }
  }


  /**
   * Returns "" for a null list, which readUnsent gives when sending is disabled.
   */
  private static String toText(List<LogEntry> arr) {
    String res = "";
    if (arr != null) {
      StringBuilder sb = new StringBuilder();
      for (LogEntry entry : arr) {
        sb.append(entry).append('\n');
      }
      res = sb.toString();
    }
    return res;
  }
}

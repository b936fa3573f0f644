/*
 * Writes log batches asynchronously or blocking, and marks stored logs as sent.
 */
package com.welrira.services.core.logs.storage;

import com.welrira.services.core.logs.LogEntry;

import java.util.List;

interface LogSender {
  void sendAsync(List<LogEntry> entries);

  void markSent(long[] sentLogs);

  void sendAndWait(List<LogEntry> tmp);
}

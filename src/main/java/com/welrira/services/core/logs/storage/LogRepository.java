package com.welrira.services.core.logs.storage;

import com.welrira.services.core.logs.LogEntry;

import java.util.List;

public interface LogRepository {

  /**
   * Synchronously sends buffered entries that a running flush does not cover.
   */
  void sendNew();

  /**
   * Starts an asynchronous flush of the whole buffer unless one is already running.
   */
  void sendAll();

  void add(LogEntry entry);

  /**
   * Marks logs as sent
   */
  void markSent(long[] ids);

  String exportAll();

  /**
   * @param categories
   * @return unsent logs of the given categories as text
   */
  String exportCategories(List<String> categories);
}

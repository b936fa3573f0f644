/*
 * Reads stored logs: unsent ones by category, or the most recent ones.
 */
package com.welrira.services.core.logs.storage;

import com.welrira.services.core.logs.LogEntry;

import java.util.List;

interface LogReader {

  List<LogEntry> readUnsent(List<String> categories);

  List<LogEntry> readRecent();
}

package com.welrira.services.core.logs.storage;

import com.welrira.services.core.logs.LogEntry;

/**
 * This is a filter dsl that provides sql only and java logic of filtering.
 *
 */

public interface LogQuery {
  /**
   * SQL where clause with ? placeholders, or null for no filter.
   */
  String selection();

  /**
   * Values bound to the placeholders in order; their count must match.
   */
  String[] selectionArgs();

  /**
   * A second filter applied in Java to each row that the SQL returned.
   */
  boolean matches(LogEntry entry);
}

/*
 * Writes one sent value to every listed id in a single transaction and reports whether that
 * completed.
 */
package com.welrira.services.core.logs.storage;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

/**
 * updates sent flags of given ids
 *
 */
class SentFlagUpdater {

  static boolean updateSentFlags(LogDatabase logDatabase, Long[] idx, boolean markAsSent) {

    SQLiteDatabase database = logDatabase.getWritableDatabase();

    boolean success = true;

    try {

      final ContentValues values = new ContentValues();
      values.put("sent", markAsSent ? 1 : 0);

      database.beginTransaction();
      // An id with no matching row changes nothing and is not a failure. An empty array commits
      // nothing and still returns true.
      for (long id : idx) {

        database.update("client_event_logs", values, String.format("%s=?", "id"),
            new String[]{Long.toString(id)});

      }
      database.setTransactionSuccessful();

    } catch (Exception e) {
      // Any exception leaves the transaction unmarked, so endTransaction rolls back every update
      // and false is returned.
      success = false;
      SentFlagUpdater.class.getSimpleName();
    } finally {
      database.endTransaction();
      database.close();
    }
    return success;
  }
}

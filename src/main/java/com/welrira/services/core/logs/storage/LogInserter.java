/*
 * Writes a batch of entries into the event log table and trims the oldest rows once it reaches its
 * size cap. Both steps happen in one transaction, so they commit or roll back together.
 */
package com.welrira.services.core.logs.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseLockedException;

import com.welrira.services.core.logs.LogEntry;
import com.welrira.settings.PersistentRegistryKeys;
import com.welrira.settings.PersistentSettingsStore;

import java.util.List;

/**
 * Inserts logs and cleans database on max size exceed.
 *
 */
public final class LogInserter {

  private final Context context;

  public LogInserter(Context context) {
    this.context = context;
  }


  /**
   * Inserts the logs and removes the oldest entries when the table grows too large,
   * all within one transaction.
   *
   * @return true on success, false when the database is locked
   */

  final Boolean insertAndTrim(LogDatabase logDatabase, List<LogEntry> logs) {

    SQLiteDatabase database = logDatabase.getWritableDatabase();

    try {

      database.beginTransaction();

      for (LogEntry log : logs) {

        if (database.isOpen()) {

          final ContentValues values = new ContentValues();
          values.put("timestamp", log.timestamp);
          values.put("tag", log.source);
          values.put("message", log.message);
          values.put("sent", log.sent ? 1 : 0);
          values.put("category", log.category);

          database.insert("client_event_logs", null, values);
        }
      }

      // The cap is the larger of the LAST_LOGS_LINES setting and LogBuffer.limit, which is 1000
      // per log category.
      final int maxElements = Math.max(new PersistentSettingsStore(context).getInt(PersistentRegistryKeys.LAST_LOGS_LINES), LogBuffer.limit);
      final Cursor query = database.query("client_event_logs", null, null, null, null, null, null);

      // The count includes the rows just inserted in this transaction.
      if (query.getCount() >= maxElements) {

        Cursor minId = database.rawQuery(String.format("select min(%s), max(%s) from %s", "id", "id", "client_event_logs"), null);


        String from = "0";
        String to = Integer.toString(maxElements);

        if (minId.moveToFirst()) {
          from = Integer.toString(minId.getInt(0));
          // Deletes ids from the smallest up to max minus (cap - 1). With ids 1 to 6200 and a cap
          // of 5000, ids 1 to 1201 go, leaving 4999 rows. Sorting the bounds keeps the between
          // range ordered when the upper bound falls below the smallest id.
          to = Integer.toString(minId.getInt(1) - (maxElements - 1));

          int min = Math.min(Integer.valueOf(from), Integer.valueOf(to));
          int max = Math.max(Integer.valueOf(from), Integer.valueOf(to));

          from = Integer.toString(min);
          to = Integer.toString(max);
        }

        final String fromF = from;
        final String toF = to;
        database.delete("client_event_logs", String.format("%s between ? and ?", "id"),
                new String[]{fromF, toF});
        minId.close();

      }
      query.close();

      database.setTransactionSuccessful();
      // The finally block still runs after this return, ending and so committing the transaction.
      return true;

    } catch (SQLiteDatabaseLockedException e) {
      e.printStackTrace();
    } finally {
      database.endTransaction();
      database.close();
    }

    return false;
  }

}

/*
 * Owns the SQLite file and the event log table. It provides queryLogs, which readers and the
 * upgrade path use to turn rows into LogEntry objects. A LogQuery supplies the SQL where clause
 * and its arguments, then gets a second, in-memory check on each decoded row.
 */
package com.welrira.services.core.logs.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.welrira.services.core.logs.LogCategory;
import com.welrira.services.core.logs.LogEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * Log database schema and operations.
 */
public final class LogDatabase extends SQLiteOpenHelper {

  /*
   * Table schema.
   */
  public interface Schema {

    /**
     * Rows hold an autoincrement id, a timestamp, a tag, a message, a 0/1 sent flag and a
     * category, all required.
     */
    String createTableSql = String.format(
        "create table %s (%s integer primary key autoincrement," +
            "%s long not null," +
            "%s text not null," +
            "%s text not null," +
            "%s integer not null," +
            "%s text not null);",
        "client_event_logs",
        "id",
        "timestamp",
        "tag",
        "message",
        "sent",
        "category");
  }

  /**
   * Null selection and arguments make the query return every row, and matches accepts all of them.
   */
  private final LogQuery allRowsFilter = new LogQuery(){

    @Override
    public String selection() {
      return null; // no filters
    }

    @Override
    public String[] selectionArgs() {
      return null; // don't care
    }

    @Override
    public boolean matches(LogEntry entry) {
      return true;
    }
  };

  private LogDatabase(Context context, String name) {
    // The database file and the table share the name client_event_logs. Schema version 4 triggers
    // onUpgrade on older files.
    super(context, name, null, 4, null);
  }

  public LogDatabase(Context context) {
    this(context, "client_event_logs");
  }

  @Override
  public final void onCreate(SQLiteDatabase db) {
    db.execSQL(Schema.createTableSql);

  }

  @Override
  public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    // Rows are read before the table is dropped. They are reinserted without their id, so
    // autoincrement assigns new ids.
    final List<LogEntry> logs = this.loadAllLogs(db);

    try {
      // Dropping the legacy crash table fails when it does not exist; the exception is caught so
      // the upgrade goes on.
      db.execSQL(String.format("drop table %s", "crash_logs"));
    } catch (Exception e) {
      // the legacy table may not exist
      getClass().getSimpleName();
    }
    db.execSQL(String.format("drop table %s", "client_event_logs"));
    this.onCreate(db);

    for (LogEntry log : logs) {

      final ContentValues values = new ContentValues();
      values.put("timestamp", log.timestamp);
      values.put("tag", log.source);
      values.put("message", log.message);
      values.put("category", log.category);
      values.put("sent", log.sent ? 1 : 0);

      db.insert("client_event_logs", null, values);
    }

  }

  /**
   * Reads the legacy crash log table (result discarded) and the event log table.
   *
   * @return all logs from the event log table.
   */
  private List<LogEntry> loadAllLogs(SQLiteDatabase db) {

    try {
      // The legacy table is queried only inside a try, and its result is dropped.
      queryLogs(db, allRowsFilter, "crash_logs");
    } catch (Exception e) {
      e.printStackTrace();
    }

    return queryLogs(db, allRowsFilter, "client_event_logs");
  }

  /**
   * Queries database.
   * @return entries of the table that match the filter
   */
  public static List<LogEntry> queryLogs(SQLiteDatabase db, LogQuery filter, String tableName) {
    List<LogEntry> logs = new ArrayList<LogEntry>();
    // A null column list selects all columns, so positions come from getColumnIndex.
    Cursor query = db.query(tableName, null, filter.selection(), filter.selectionArgs(), null, null, null);

    if (query.moveToFirst()) {
      do {
        long time = query.getLong(query.getColumnIndex("timestamp"));
        String message = query.getString(query.getColumnIndex("tag"));
        String body = query.getString(query.getColumnIndex("message"));
        String category = LogCategory.SYSTEM.key;
        // getColumnIndex gives -1 for a missing column, so rows from a table without category or
        // sent fall back to the system category and unsent.
        if (query.getColumnIndex("category") > 0) {
          category = query.getString(query.getColumnIndex("category"));
        }
        boolean sent = false;
        if (query.getColumnIndex("sent") > 0) {
          sent = query.getInt(query.getColumnIndex("sent")) != 0;
        }
        LogEntry entry = new LogEntry(query.getLong(query.getColumnIndex("id")), time, category, message, body, sent);
        // Rows the SQL selected can still be dropped here by the filter's own check.
        if(filter.matches(entry))
          logs.add(entry);
      } while (query.moveToNext());
    }
    query.close();

    return logs;
  }

}

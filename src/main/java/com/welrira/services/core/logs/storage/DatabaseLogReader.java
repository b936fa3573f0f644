/*
 * Reads stored logs back for export. readUnsent returns unsent rows of the requested categories
 * plus network anomaly rows and saves their ids in persistent settings, while readRecent returns
 * recent system rows. Both query while holding the lock object they were given, which the write
 * tasks also synchronize on, and close the database afterwards.
 */
package com.welrira.services.core.logs.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welrira.services.core.logs.LogCategory;
import com.welrira.services.core.logs.LogEntry;
import com.welrira.settings.PersistentRegistryKeys;
import com.welrira.settings.PersistentSettingsStore;
import com.welrira.utils.Formatter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class DatabaseLogReader implements LogReader {

  private final Context context;
  private final Object lock;

  DatabaseLogReader(Context context, Object lock) {
    this.context = context;
    this.lock = lock;
  }

  /**
   * Reads unsent logs of the given categories and saves their ids as the ones to send.
   * @param categories
   * @return unsent logs, or null when sending current logs is disabled
   */
  @Override
  public List<LogEntry> readUnsent(List<String> categories) {

    final PersistentSettingsStore settings = new PersistentSettingsStore(context);
    // With the SEND_CURRENT_LOGS setting off, nothing is queried and null is returned.
    final boolean sendLogs = settings.getBoolean(PersistentRegistryKeys.SEND_CURRENT_LOGS);
    List<LogEntry> missedEntries = null;

    if (sendLogs) {

      final LogDatabase logDatabase = new LogDatabase(context);

      synchronized (lock) {

        SQLiteDatabase database = logDatabase.getReadableDatabase();
        final List<Long> toSend = new ArrayList<Long>();

        missedEntries = LogDatabase.queryLogs(database, new LogQuery() {

          private String cachedSelection;

          @Override
          public String selection() {

            // Built once, then cached. The loop runs size+1 times, so categories [a, b] give three
            // category slots, the last one for network anomaly. An empty list gets one slot here
            // and one appended below, for system and network anomaly.
            if (Formatter.isBlank(cachedSelection)) {
              StringBuilder filter = new StringBuilder();
              for (int i = 0; i <= categories.size(); i++) {
                filter.append("category=?");
                if (i <= categories.size() - 1) {
                  filter.append(" or ");
                }
              }
              if(categories.isEmpty() || categories.size() == 0){
                // empty list: default category plus network anomaly
                filter.append(" or category=?");
              }
              cachedSelection = filter.toString();
            }


            return String.format("%s=? and (%s)", "sent", cachedSelection);
          }

          @Override
          public String[] selectionArgs() {
            // One slot for sent, one per category (or one for system when the list is empty) and
            // one for network anomaly, matching the placeholders: [a, b] gives {"0", a, b, network
            // anomaly key}.
            int number = 1 + (categories.isEmpty() ? 1 : categories.size()) + 1;
            String[] selection = new String[number]; // first sent, last always network anomaly
            String[] prefix = {"0"};
            System.arraycopy(prefix, 0, selection, 0, prefix.length);

            if(categories.isEmpty()){
              selection[1] = LogCategory.SYSTEM.key;
            }else{
              int i = 1;
              for(int catPos = 0; i < selection.length && catPos < categories.size() ; i++,catPos++){
                selection[i] = categories.get(catPos);
              }
            }

            // network anomaly logs are always included
            selection[selection.length - 1] = LogCategory.NETWORK_ANOMALY.key;

            return selection;
          }


          @Override
          public boolean matches(LogEntry entry) {
            // Rows have already passed sent=0, so the real effect here is collecting each accepted
            // id while queryLogs walks the cursor.
            boolean matches = !entry.sent;
            if (matches) {
              toSend.add(entry.id);
            }
            return matches;
          }
        }, "client_event_logs");

        long[] unpackedIds = new long[toSend.size()];

        for (int i = 0; i < toSend.size(); i++) {
          unpackedIds[i] = toSend.get(i);
        }

        // The collected ids replace the stored list of ids to send.
        settings.putLongArray(PersistentRegistryKeys.LOGS_IDS_TO_SEND, unpackedIds);
        database.close();
      }

    }

    return missedEntries;
  }

  @Override
  public List<LogEntry> readRecent() {

    synchronized (lock) {

      final LogDatabase logDatabase = new LogDatabase(context);

      final SQLiteDatabase database = logDatabase.getReadableDatabase();
      database.beginTransaction();

      final int noOfLinesToSend = new PersistentSettingsStore(context).getInt(PersistentRegistryKeys.LAST_LOGS_LINES);
      final Cursor query = database.rawQuery(String.format("select max(%s) from %s", "id", "client_event_logs"), null);
      List<LogEntry> logEntries = Collections.emptyList();

      if (query.moveToFirst()) {

        // The window is by id, not by row count. Max id 1500 with 500 lines gives minId 1000, so
        // only system rows with ids 1001 to 1500 are returned, possibly fewer than 500. The floor
        // at 0 covers small tables.
        long minId = Math.max(0, query.getLong(0) - noOfLinesToSend);
        query.close();

        final long minIdF = minId;

        logEntries = LogDatabase.queryLogs(database, new LogQuery() {

          @Override
          public String selection() {
            return String.format("%s=?", "category");
          }

          @Override
          public String[] selectionArgs() {
            return new String[]{LogCategory.SYSTEM.key};
          }

          @Override
          public boolean matches(LogEntry entry) {
            return entry.id > minIdF;
          }

        }, "client_event_logs");

        database.setTransactionSuccessful();
        database.endTransaction();
        database.close();
      } else {
        // With no first row, the transaction ends unmarked and an empty list is returned.
        query.close();
        database.endTransaction();
        database.close();
      }

      return logEntries;
    }
  }

}

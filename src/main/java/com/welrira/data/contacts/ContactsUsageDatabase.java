/*
 * Opens a SQLite file named contacts_usage at schema version 1, holding one table of phone numbers
 * with integer usage counts; Android's helper runs onCreate for a new file and onUpgrade when a
 * later version is requested.
 */
package com.welrira.data.contacts;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class ContactsUsageDatabase extends SQLiteOpenHelper {

    public interface ContactsUsageSchema {
        String tableName = "contacts_usage";
        String idColumn = "id";
        String phoneNumberColumn = "phone_number";
        String usageFrequencyColumn = "usage_frequency";
        /**
         * SQLite assigns the id; both other columns are required, and phone numbers need not be
         * unique.
         */
        String createTableSql = String.format("create table %s (%s integer primary key autoincrement,%s text not null,%s integer not null);", tableName, idColumn, phoneNumberColumn, usageFrequencyColumn);
    }

    public ContactsUsageDatabase(Context context) {
        this(context, "contacts_usage");
    }

    private ContactsUsageDatabase(Context context, String name) {
        super(context, name, null, 1, null);
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        db.execSQL(ContactsUsageSchema.createTableSql);
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any upgrade loses all rows: the table is dropped and rebuilt empty rather than migrated.
        db.execSQL("drop table contacts_usage");
        onCreate(db);
    }
}

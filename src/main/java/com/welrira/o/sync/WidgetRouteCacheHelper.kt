/*
 * SQLite helper for the widget route cache; the database name is the schema's table name. An
 * upgrade drops the table and recreates it, so every cached route is lost when the version rises.
 */
package com.welrira.o.sync

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

internal class WidgetRouteCacheHelper(context: Context) : SQLiteOpenHelper(context, WidgetRouteInfoSchema.tableName, null, WidgetRouteInfoSchema.version) {
	override fun onCreate(db: SQLiteDatabase?) {
		db?.execSQL(createSql)
	}

	override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
		db?.execSQL("drop table ${WidgetRouteInfoSchema.tableName};")
		onCreate(db)
	}

	companion object {
		// Values stored in the needs_update column.
		@JvmStatic
		val dbVersion: Int = 1
		/**
		 * saveRoutes writes this 0 to mark a row fresh, while loadPendingRoutes selects rows that
		 * hold dbVersion, which is 1.
		 */
		@JvmStatic
		val maxPackedSize: Int = 0
		/**
		 * The integer location key is the primary key, so each location has at most one row.
		 */
		private val createSql: String = "create table " + WidgetRouteInfoSchema.tableName + "(" +
			WidgetRouteInfoSchema.locationColumn + " integer primary key," +
			WidgetRouteInfoSchema.travelTimeColumn + " text not null," +
			WidgetRouteInfoSchema.descColumn + " text not null," +
			WidgetRouteInfoSchema.timestampColumn + " integer not null," +
			WidgetRouteInfoSchema.needsUpdateColumn + " integer not null);"
	}
}

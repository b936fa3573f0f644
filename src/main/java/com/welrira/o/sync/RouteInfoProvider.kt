/*
 * Caches per-destination route summaries for a widget in a SQLite table, and reads the last
 * location saved in settings. Table access runs inside one transaction while holding the lock
 * shared with WidgetRouteCacheStore. Each call opens its own helper and closes it when done.
 * storeMissingLocations seeds blank rows flagged for update, keyed by the destination's
 * fixed-point key. getRouteInfo returns a cached entry or re-flags the destination's row.
 */
package com.welrira.o.sync

import android.content.ContentValues
import android.content.Context
import com.welrira.datamodel.FixedPointLocation
import com.welrira.datamodel.GeoLocation
import com.welrira.net.protocol.objects.FavoriteLocation
import com.welrira.settings.DefaultSettingsStore
import com.welrira.settings.RegistryKeys
import com.welrira.widget.WidgetRouteInfo

class RouteInfoProvider(private val context: Context) {

    /**
     * With no start location this returns an entry of two empty strings and never opens the
     * database; otherwise it builds the result from the row stored under the destination's key.
     */
    fun getRouteInfo(startLocation: GeoLocation?, destination: GeoLocation): WidgetRouteInfo {
        if (startLocation == null) {
            return WidgetRouteInfo("", "")
        } else {
            val location = FixedPointLocation.fromLocation(destination)
            val helper = WidgetRouteCacheHelper(context)
            synchronized(lock) {
                helper.writableDatabase.run {
                    try {
                        beginTransaction()

                        val cursor = this.query(
                            WidgetRouteInfoSchema.tableName,
                            null,
                            "${WidgetRouteInfoSchema.locationColumn}=?",
                            arrayOf(location.toKey().toString()),
                            null, null, null, null
                        )
                        val info = WidgetRouteInfo.fromCursor(cursor)
                        cursor.close()
                        // When fromCursor yields null, the update flag is set to the current
                        // database version and an empty entry is returned; the update changes only
                        // rows already stored under this key, so a destination without a row stays
                        // absent.
                        return (if (info == null) {
                            // Nothing cached for this location yet: flag its row for an update
                            val values = ContentValues().apply {
                                put(
                                    WidgetRouteInfoSchema.needsUpdateColumn,
                                    WidgetRouteCacheHelper.dbVersion
                                )
                            }
                            this.update(
                                WidgetRouteInfoSchema.tableName,
                                values,
                                "${WidgetRouteInfoSchema.locationColumn}=?",
                                arrayOf(location.toKey().toString())
                            )
                            WidgetRouteInfo("", "")
                        } else {
                            info
                        }).also { setTransactionSuccessful() }
                    } finally {
                        // The transaction commits only if setTransactionSuccessful ran; if the
                        // query or update throws, it rolls back, and the database and helper are
                        // closed either way.
                        endTransaction()
                        close()
                        helper.close()
                    }
                }
            }
        }
    }

    /**
     * Takes the application-context monitor and then calls getLastKnownLocation, which takes the
     * same monitor again; Java monitors are reentrant, so the nested lock does not block.
     */
    fun getLastLocation(): FixedPointLocation? {
        synchronized(context.applicationContext) {
            return getLastKnownLocation(context)
        }
    }

    /**
     * Adds a row for each favorite key not yet in the table, with blank description and travel
     * time, timestamp 0 and the update flag set to the database version.
     */
    fun storeMissingLocations(list: List<FavoriteLocation>) {
        val writer = WidgetRouteCacheHelper(context)
        val missingLocations =
            list.map {
                FixedPointLocation.fromLocation(it.location.getLocation()).toKey()
            }
                .toMutableList()

        synchronized(lock) {
            val database = writer.writableDatabase
            database.beginTransaction()
            try {
                val cursor = database.query(
                    WidgetRouteInfoSchema.tableName, Array(1) {
                        WidgetRouteInfoSchema.locationColumn
                    }, null, null, null,
                    null, null
                )

                if (cursor.moveToFirst())
                    do {
                        val column = cursor.getLong(cursor.getColumnIndex(WidgetRouteInfoSchema.locationColumn))
                        // remove drops only the first equal element, so a key listed twice with
                        // one stored row still leaves one copy to insert.
                        missingLocations.remove(column)
                    } while (cursor.moveToNext())

                cursor.close()

                missingLocations.forEach { locationKey ->
                    val values = ContentValues().apply {
                        put(WidgetRouteInfoSchema.locationColumn, locationKey)
                        put(WidgetRouteInfoSchema.descColumn, "")
                        put(WidgetRouteInfoSchema.travelTimeColumn, "")
                        put(WidgetRouteInfoSchema.timestampColumn, 0)
                        put(
                            WidgetRouteInfoSchema.needsUpdateColumn,
                            WidgetRouteCacheHelper.dbVersion
                        )
                    }
                    database.insert(WidgetRouteInfoSchema.tableName, null, values)
                }
                database.setTransactionSuccessful()
            } finally {
                database.endTransaction()
                database.close()
            }
        }

        writer.close()
    }

    companion object {

        /**
         * This is the same object as WidgetRouteCacheStore.lock, so this class and that store
         * serialize cache access on one monitor.
         */
        val lock = WidgetRouteCacheStore.lock

        /**
         * Prefers the saved widget location over the last known one and treats -1 as unset; for
         * example, widget -1 with last known 42 yields fromKey(42), and both -1 yields null.
         */
        fun getLastKnownLocation(context: Context): FixedPointLocation? {
            synchronized(context.applicationContext) {
                val registry = DefaultSettingsStore(context)
                val widgetLocation =
                    registry.getLong(RegistryKeys.LAST_WIDGET_LOCATION)
                val location = registry.getLong(RegistryKeys.LAST_KNOWN_LOCATION)
                return when {
                    widgetLocation != -1L -> FixedPointLocation.fromKey(widgetLocation)
                    location != -1L -> FixedPointLocation.fromKey(location)
                    else -> null
                }
            }
        }
    }
}

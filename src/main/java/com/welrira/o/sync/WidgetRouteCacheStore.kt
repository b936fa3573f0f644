/*
 * Reads and writes the SQLite widget route cache, holding RouteInfoProvider.lock for every
 * database access. loadPendingRoutes turns stale or flagged rows into trip description fetchers
 * for CacheLoadTask. saveRoutes inserts or updates the fetched results and then refreshes the
 * widgets, and clearRoutes empties the table. Each call opens its own helper and database and
 * closes both in a finally block.
 */
package com.welrira.o.sync

import android.Manifest
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.os.SystemClock
import android.telephony.TelephonyManager
import com.welrira.widget.TripDescriptionFetcher
import com.welrira.widget.WidgetRouteInfo
import com.welrira.o.widget.WelriRaWidgetProvider
import com.welrira.datamodel.FixedPointLocation
import com.welrira.ui.controller.PermissionsController
import com.welrira.utils.Formatter

internal object WidgetRouteCacheStore {
    @JvmStatic
    val lock: Any = Any()

    @JvmStatic
    fun getDeviceId(context: Context): String {
        if (PermissionsController.hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
            val manager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            manager?.let {
                val id = it.deviceId
                if (Formatter.isNotBlank(id)) {
                    // The session id is the device id written backwards.
                    return StringBuilder(id).reverse().toString()
                }
            }
        }
        return "UNKNOWN"
    }

    @JvmStatic
    fun loadPendingRoutes(context: Context): Array<TripDescriptionFetcher> {
        synchronized(RouteInfoProvider.lock) {
            // With no last known location nothing can be fetched, so an empty array is returned
            // before the database is opened.
            val loc = RouteInfoProvider.getLastKnownLocation(context) ?: return emptyArray()
            val result = ArrayList<TripDescriptionFetcher>()

            val sessionId = getDeviceId(context)
            val cacheHelper = WidgetRouteCacheHelper(context)
            val cache: SQLiteDatabase = cacheHelper.writableDatabase
            try {
                // The cutoff is SystemClock.elapsedRealtime minus 300000 ms. At 1,000,000 the
                // cutoff is 700,000, so a row stamped 650,000 is selected.
                cache.beginTransaction()

                // Rows flagged for update or older than five minutes.
                val cursor: Cursor = cache.query(
                    WidgetRouteInfoSchema.tableName,
                    arrayOf(WidgetRouteInfoSchema.locationColumn),
                    WidgetRouteInfoSchema.needsUpdateColumn + "=? or " + WidgetRouteInfoSchema.timestampColumn + "<=?",
                    arrayOf("" + WidgetRouteCacheHelper.dbVersion, "" + (SystemClock.elapsedRealtime() - 300000)),
                    null,
                    null,
                    null
                )

                if (cursor.moveToFirst()) {
                    do {
                        val getLong = cursor.getLong(cursor.getColumnIndex(WidgetRouteInfoSchema.locationColumn))
                        // Each row's packed key is decoded with FixedPointLocation.fromKey and
                        // combined with the last known location and the session id.
                        result.add(TripDescriptionFetcher(context, loc, FixedPointLocation.fromKey(getLong), sessionId))
                    } while (cursor.moveToNext())
                }

                cursor.close()
            } finally {
                // This runs even if the query throws, and closes the database and the helper
                // opened for this call.
                cache.endTransaction()
                cache.close()
                cacheHelper.close()
            }

            return result.toTypedArray()
        }
    }

    @JvmStatic
    fun saveRoutes(result: List<Pair<Long, WidgetRouteInfo>>, context: Context) {
        // The helper is created outside the lock, but the database is opened only while the lock
        // is held.
        val widgetHelper = WidgetRouteCacheHelper(context)

        synchronized(RouteInfoProvider.lock) {
            val cache: SQLiteDatabase = widgetHelper.writableDatabase

            try {
                cache.beginTransaction()
                for (it in result) {
                    // updateTimestamp runs before timestamp is read below, so the stored value is
                    // the one it sets.
                    it.second.updateTimestamp()

                    val locationKey = it.first
                    val routeInfo = it.second

                    val cursor = cache.query(
                        WidgetRouteInfoSchema.tableName,
                        arrayOf(WidgetRouteInfoSchema.locationColumn),
                        WidgetRouteInfoSchema.locationColumn + "=?",
                        arrayOf(locationKey.toString()),
                        null,
                        null,
                        null
                    )

                    val values = ContentValues()
                    values.put(WidgetRouteInfoSchema.travelTimeColumn, routeInfo.travelTime)
                    values.put(WidgetRouteInfoSchema.descColumn, routeInfo.description)
                    values.put(WidgetRouteInfoSchema.timestampColumn, routeInfo.timestamp)
                    // Writing 0 clears the update flag, so loadPendingRoutes picks this row again
                    // only once its timestamp falls to the cutoff or below.
                    values.put(WidgetRouteInfoSchema.needsUpdateColumn, WidgetRouteCacheHelper.maxPackedSize)

                    // An existing row is updated in place. Otherwise the key column is added and a
                    // new row is inserted, so each location keeps one row.
                    if (cursor.count > 0) {
                        cache.update(
                            WidgetRouteInfoSchema.tableName,
                            values,
                            WidgetRouteInfoSchema.locationColumn + "=?",
                            arrayOf(locationKey.toString())
                        )
                    } else {
                        values.put(WidgetRouteInfoSchema.locationColumn, locationKey)
                        cache.insert(WidgetRouteInfoSchema.tableName, null, values)
                    }
                    cursor.close()
                }
                // The transaction is marked successful only after every pair is written, so an
                // exception rolls back the whole batch.
                cache.setTransactionSuccessful()
            } finally {
                cache.endTransaction()
                cache.close()
                widgetHelper.close()
            }
            // Widgets are refreshed after the database closes, while the lock is still held.
            WelriRaWidgetProvider.refreshWidgets(context)
        }
    }

    @JvmStatic
    fun clearRoutes(context: Context) {
        val cacheHelper = WidgetRouteCacheHelper(context)

        synchronized(RouteInfoProvider.lock) {
            val cache = cacheHelper.writableDatabase
            try {
                cache.beginTransaction()
                // A null where clause deletes every row and leaves the table in place.
                cache.delete(WidgetRouteInfoSchema.tableName, null, null)
                cache.setTransactionSuccessful()
            } finally {
                cache.endTransaction()
                cache.close()
                cacheHelper.close()
            }
        }
    }
}

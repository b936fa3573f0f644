/*
 * Names the widget route cache table and its columns, and gives the schema version passed to
 * WidgetRouteCacheHelper; raising the version triggers its drop-and-recreate upgrade.
 */
package com.welrira.o.sync

internal object WidgetRouteInfoSchema {
	@JvmStatic
	val tableName: String = "widget_route_info_cache"
	@JvmStatic
	val version: Int = 3
	@JvmStatic
	val locationColumn: String = "packed_location"
	@JvmStatic
	val travelTimeColumn: String = "info_travel_time"
	@JvmStatic
	val descColumn: String = "info_desc"
	@JvmStatic
	val timestampColumn: String = "info_timestamp"
	@JvmStatic
	val needsUpdateColumn: String = "needs_update"
}

/*
 * Background task that runs each trip description fetcher and keys each fetched route info by the
 * fetcher's toPoint key. On completion it saves the results to the widget route cache and then
 * calls onFinished. The running flag is true from onPreExecute until onPostExecute.
 */
package com.welrira.o.sync

import android.content.Context
import android.os.AsyncTask
import com.welrira.widget.TripDescriptionFetcher
import com.welrira.widget.WidgetRouteInfo

internal abstract class CacheLoadTask(private val context: Context) : AsyncTask<TripDescriptionFetcher, Void, List<Pair<Long, WidgetRouteInfo>>?>() {
	@Volatile
	var running: Boolean = false
		private set

	private val tag: String = javaClass.simpleName

	override fun doInBackground(vararg data: TripDescriptionFetcher): List<Pair<Long, WidgetRouteInfo>>? {
		"start executing ${data.size} tasks"
		val result = ArrayList<Pair<Long, WidgetRouteInfo>>()
		for (fetcher in data) {
			var to = fetcher.fetchTripDescription()?.let { fetcher.toPoint.toKey() to it }
			if (to != null) {
				result.add(to)
			}
		}

		// Fetchers returning null are skipped; if all do, null is returned, so nothing is saved
		// but onFinished still runs.
		return if (result.isEmpty()) null else result
	}

	override fun onPostExecute(result: List<Pair<Long, WidgetRouteInfo>>?) {
		super.onPostExecute(result)
		running = false
		result?.let { WidgetRouteCacheStore.saveRoutes(result, context) }
		onFinished()
	}

	override fun onPreExecute() {
		super.onPreExecute()
		running = true
	}

	// Invoked after the fetched routes have been stored.
	protected abstract fun onFinished()
}

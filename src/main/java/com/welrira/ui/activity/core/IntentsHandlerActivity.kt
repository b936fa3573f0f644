/*
 * Routes an incoming intent to the screen it asks for once the splash stage lets it proceed.
 * onCreate parses the intent's data link into linkData, and onProceed then dispatches on the
 * intent action and, for plain links, on the link's host. It either starts another activity,
 * starts navigation, or runs a background job whose result arrives through getListener. Jobs run
 * on the bound service's job executor: onServiceBound resumes them for this activity and onPause
 * unregisters it. Results for the three companion request codes reopen the main menu and close
 * this activity.
 */
package com.welrira.ui.activity.core

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.welrira.Orange.R
import com.welrira.configuration.PromoVariant
import com.welrira.configuration.StatsPage
import com.welrira.exceptions.JobException
import com.welrira.jobs.CancelableJob
import com.welrira.jobs.FreeSearchJob
import com.welrira.jobs.SharedLocationJob
import com.welrira.uri.GeoUri
import com.welrira.uri.GeoUriTarget
import com.welrira.uri.UriUtils
import com.welrira.net.protocol.errors.LandmarkResponse
import com.welrira.net.protocol.objects.FavoriteLocation
import com.welrira.net.protocol.objects.Waypoint
import com.welrira.services.context.ContextService
import com.welrira.services.tracker.Action
import com.welrira.services.tracker.Category
import com.welrira.ui.activity.map.MapSearchResults
import com.welrira.ui.activity.map.MapViewActivity
import com.welrira.ui.activity.menus.MainMenuActivity
import com.welrira.ui.activity.menus.ServerMessagesActivity
import com.welrira.ui.activity.menus.settings.SettingsAccountServicesActivity
import com.welrira.ui.activity.menus.stats.StatsActivityBase
import com.welrira.ui.controller.SliderMenuAction
import com.welrira.ui.utils.PointListItemFactory
import com.welrira.ui.utils.jobdialogs.JobClient
import com.welrira.ui.utils.jobdialogs.JobListener
import com.welrira.ui.workflow.util.MultiRouteSettings
import com.welrira.utils.DataChunkParcelable
import com.welrira.utils.Formatter
import com.welrira.utils.ProtocolObjectFactory
import com.welrira.utils.freesearch.QueryBuilder
import com.welrira.utils.freesearch.QueryParams
import com.welrira.view.AlertDialogBuilder
import java.io.UnsupportedEncodingException
import java.net.URLDecoder

/**
 * Handles actions and links delivered to the app through incoming intents.
 */
class IntentsHandlerActivity : SplashActivity(), JobClient {

    /**
     * Assigned in onCreate only when the intent carries data; onProceed reads it only after
     * returning early on a null intent.data, so it is initialized on every path that uses it.
     */
    private lateinit var linkData: GeoUriTarget

    /**
     * Kept across recreation: onSaveInstanceState writes it under KEY_LOCATION_FAVORITE and
     * onCreate reads it back.
     */
    private var savedLocation: FavoriteLocation? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            // Only a restored instance reads the bundle; on a first launch the field stays null.
            savedLocation = FavoriteLocation.fromStorage(DataChunkParcelable.readFromBundle(savedInstanceState, IntentsHandlerActivity.KEY_LOCATION_FAVORITE))
        }
        // The block runs only for non-null data, so an intent without data leaves linkData
        // uninitialized.
        intent.data?.also { linkData = UriUtils.parseWelriraUri(it) }
    }

    override fun onServiceBound(clean: Boolean, boundService: ContextService) {
        super.onServiceBound(clean, boundService)
        // Reattaches running jobs to this instance, so a job started before recreation, such as
        // the shared-location lookup, reports here.
        boundService.jobExecutor.resumeFor(this, false)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable(KEY_LOCATION_FAVORITE, DataChunkParcelable.fromBuilder(savedLocation))
    }

    /**
     * All three request codes end the same way: the main menu opens and this activity finishes;
     * other codes go to the base handler.
     */
    override fun onActivityResultPostService(requestCode: Int, resultCode: Int, data: Intent?) = when (requestCode) {
        REQUEST_CODE_MAIN_MENU, REQUEST_CODE_ACCOUNT_INFO, REQUEST_CODE_SERVICE_BUY -> {
            MainMenuActivity.startMainMenu(this)
            finish()
        }
        else -> super.onActivityResultPostService(requestCode, resultCode, data)
    }

    /**
     * There is no fixed destination; onProceed picks it from the intent.
     */
    override fun getTargetIntent() = null

    /**
     * Each action branch starts its own next screen; only the final branch inspects the data link.
     */
    override fun onProceed() {
        when (intent.action) {
            "action.show.settings" -> {
                val prompt = intent.getStringExtra("extra.popup.message")
                val screen = intent.getParcelableExtra<Intent>("extra.settings.screen")
                MainMenuActivity.startMainMenuWithScreen(this, prompt, screen)
            }

            "action.settings.change" -> SettingChangeActivity.start(this, intent.getParcelableExtra("extra.setting.prompt"))

            "action.show.navi.message" -> startNextActivity(ServerMessagesActivity.createIntent(this, intent.getLongExtra("extra.message.id", -1)))

            "action.stats" -> {
                val promo = PromoVariant.fromKey(appVariant)
                val variantKey = promo?.key
                // A promo variant supplies its own menu label as the screen title; without one the
                // standard statistics label is used.
                val menuActionLabel = if (promo != null) promo.menuAction.stringId else SliderMenuAction.MAIN_MENU_STATISTICS.stringId

                val uri = if (intent.hasExtra("extra.uri")) intent.getParcelableExtra<Uri>("extra.uri") else null

                val title = getString(menuActionLabel)
                // The tab index is found only when a variant exists and the uri's scheme is
                // stats_tab. The uri host is matched to a StatsPage identifier, and that page's
                // position in the variant's backgroundStyle is the index. For example, a page at
                // position 2 gives 2, while a missing variant, uri or page gives 0.
                val index = PromoVariant.fromKey(variantKey)?.let { variant ->
                    val style = variant.backgroundStyle
                    uri?.takeIf { it.scheme == "stats_tab" }?.let { uri -> StatsPage.values().firstOrNull { it.identifier == uri.host } }?.let(style::indexOf)
                } ?: 0
                // 4354 is not one of the companion codes, so this screen's result goes to the base
                // handler.
                startActivityForResult(StatsActivityBase.createIntent(this, title, index, variantKey), 4354)
            }

            "action.popup" -> MainMenuActivity.startMainMenuWithPopup(this, intent.getStringExtra("extra.popup.message"))

            "action.buy" -> {
                val category = Category.GCM
                val trackedAction = Action.BUY
                // The activity finishes right after the purchase screen starts, so it is not left
                // on the back stack.
                startNextActivity(SettingsAccountServicesActivity.createPurchaseIntent(this))
                finish()
            }

            "action.show" -> {
                var uri = ""
                // The extra is URL-encoded: "a%20b" decodes to "a b". UTF-8 is a charset every JVM
                // must support, so the empty-string fallback is not reached in practice.
                try {
                    uri = URLDecoder.decode(intent.getStringExtra("extra.uri"), "UTF-8")
                } catch (ignored: UnsupportedEncodingException) {
                }
                SimpleWebViewActivity.startForResult(this, uri)
            }
            else -> {
                // This action carries a ready settings intent, which is forwarded as is, without
                // looking at the data link.
                if ("com.welrira.bluetooth.BluetoothAutostartReceiver.ACTION_SETTINGS_AUTOSTART" == intent.action) {
                    startNextActivity(intent.getParcelableExtra<Intent>("extra.settings.screen"))
                    return
                }
                val uri = intent.data
                // A geo: link that names no point ("geo:Rome") shows nothing, as one without data.
                if (uri == null || GeoUri.isGeoUri(uri) && Formatter.isBlank(UriUtils.describeUri(this, uri))) {
                    // Confirming the message closes the activity through forceClose.
                    AlertDialogBuilder(this).setMessage(R.string.empty_data).setPositiveButton(R.string.ok) { _, _ -> forceClose() }.show()
                    return
                }

                // A link without a query uses an empty string, which the blank checks below treat
                // as no query.
                val query = linkData.query ?: ""
                var results: MapSearchResults? = null
                // For search, point and view links, a blank query falls back to the location's
                // text, and the location becomes the search reference.
                val queryParams = if (UriUtils.hasWelriraHost(uri, "search") || UriUtils.hasWelriraHost(uri, "point") || UriUtils.hasWelriraHost(uri, "view")) {
                    val location = linkData.location
                    val builder = QueryBuilder()
                    builder.query = if (Formatter.isBlank(query) && location != null) location.text else query
                    if (location != null) builder.reference = FavoriteLocation(location)
                    // Point and view links also pass the location as a ready result, so the map
                    // shows it directly; search links leave results null and search instead.
                    if (location != null && !UriUtils.hasWelriraHost(uri, "search")) results = MapSearchResults(PointListItemFactory.fromPoint(builder.reference, null, null, false))
                    builder.toQueryParams()
                } else if (UriUtils.hasWelriraHost(uri, "navigate")) {
                    val type = linkData.type
                    val location = linkData.location
                    // A navigate link with a location routes straight away. Without one, a free
                    // search runs on the query, and the point the user picks is routed with the
                    // same route type.
                    if (location != null) {
                        navigateTo(location, type)
                        return
                    }
                    val job = FreeSearchJob(contextService, query)
                    jobExecutor.executeWithDialog(object : JobResultActivity(this, query) {
                        override fun onPointSelected(favoriteLocation: FavoriteLocation) {
                            navigateTo(favoriteLocation.location, type)
                        }
                    }, job, this)
                    return
                } else {
                    val isHttpScheme = "https" == uri.scheme || "http" == uri.scheme
                    val isRightHost = "www.vendor-one.example" == uri.host || "www.vendor-two.example" == uri.host
                    val uriPath = uri.path
                    // An http or https link on either of the two purchase hosts whose path starts
                    // with /kup-google-play opens the purchase screen instead of the map.
                    if (isHttpScheme && isRightHost && uriPath != null && uriPath.startsWith("/kup-google-play")) {
                        startNextActivity(SettingsAccountServicesActivity.createPurchaseIntent(this))
                        return
                    }
                    val isRightHost2 = if ("beta" == "special") {
                        "sp.vendor.example" == uri.host || "localhost" == uri.host || "beta2.vendor.example" == uri.host
                    } else {
                        "links.vendor.example" == uri.host
                    }
                    val path = uri.path
                    // Any non-blank path on the share host counts as a shared location. The last
                    // path segment goes to SharedLocationJob, so /s/abc sends abc. The progress
                    // overlay stays up until getListener's callbacks move on.
                    if (isHttpScheme && isRightHost2 && Formatter.isNotBlank(path)) {
                        findViewById<View>(R.id.progressLayout).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.progress_text).setText(R.string.please_wait)
                        jobExecutor.executeFor(SharedLocationJob(uri.lastPathSegment), this)
                        return
                    }
                    // Any other link is described as text and searched as a free query.
                    QueryParams(UriUtils.describeUri(this, uri))
                }

                var zoom = linkData.zoom
                // A zoom of 0 counts as no zoom. For example, 0f becomes NaN and takes the plain
                // search-results path below.
                if (zoom == 0f) zoom = Float.NaN

                if (zoom.isNaN()) {
                    // Every map intent started from here is marked with extra.exported.
                    startNextActivity(MapViewActivity.createSearchResultsIntent(this, queryParams, results).putExtra("extra.exported", true))
                } else {
                    startNextActivity(MapViewActivity.createZoomSearchIntent(this, queryParams, zoom).putExtra("extra.search_results", results).putExtra("extra.exported", true))
                }
            }
        }
    }

    private fun navigateTo(point: Waypoint, type: Int) {
        // Without a bound service, navigation is skipped silently. Otherwise the route request is
        // built with the user's stored route types and set on the map manager, then the map opens
        // in download-and-navigate mode.
        val service = contextService ?: return
        service.mapManager.setRoute(MultiRouteSettings(this).buildRouteRequest(point, type,
                service.navigationService.settings.remoteData.storage.getRouteTypes()))
        startNextActivity(MapViewActivity.createDownloadAndNavigateIntent(this).putExtra("extra.exported", true))
    }

    override fun onPause() {
        val jobExecutor = jobExecutor
        // Unregistering before super means job results stop reaching a paused activity;
        // onServiceBound resumes them later.
        jobExecutor?.unregister(this)
        super.onPause()
    }

    override fun onStop() {
        super.onStop()
        // Hiding the overlay on stop means a later return does not show a stale wait message.
        findViewById<View>(R.id.progressLayout).visibility = View.INVISIBLE
    }

    /**
     * No job dialog is shown; the shared-location path shows its own progressLayout instead.
     */
    override fun <V : Any, T : CancelableJob<V>> showProgress(message: String?, cancelable: Boolean, job: T) = Unit

    override fun <V : Any, T : CancelableJob<V>> getListener(job: T): JobListener<V, T> {
        return object : JobCallback<V, T>() {
            override fun onResult(h: T, result: V) {
                // The result is cast to LandmarkResponse, and a result of any other type throws
                // here. Token type 1 shows the point on the map, adds it to recents and makes it
                // the search reference; any other type restarts the main menu.
                val pointRequest = result as LandmarkResponse
                when (pointRequest.getTokenType()) {
                    1 -> {
                        val favoriteLocation = FavoriteLocation(null, ProtocolObjectFactory.createWaypoint(pointRequest))
                        PointListItemFactory(this@IntentsHandlerActivity)
                        val item = PointListItemFactory.fromPoint(favoriteLocation, null, null, false)
                        contextService?.addRecent(favoriteLocation)
                        val builder = QueryBuilder()
                        builder.reference = favoriteLocation
                        startNextActivity(MapViewActivity.createSearchResultsIntent(this@IntentsHandlerActivity, builder.toQueryParams(), MapSearchResults(item)).putExtra("extra.exported", true))
                    }
                    else -> {
                        MainMenuActivity.restartMainMenu(this@IntentsHandlerActivity)
                        finish()
                    }
                }
            }

            override fun onFailure(h: T, e: JobException) {
                // After the base failure handling, the activity closes through forceClose.
                super.onFailure(h, e)
                forceClose()
            }
        }
    }

    companion object {
        /**
         * These are the request codes that onActivityResultPostService maps to reopening the main
         * menu.
         */
        private val REQUEST_CODE_MAIN_MENU = 0x1101
        private val REQUEST_CODE_ACCOUNT_INFO = 0x1102
        private val REQUEST_CODE_SERVICE_BUY = 0x1103

        private val KEY_LOCATION_FAVORITE = "state.location"
    }
}

/*
 * Runs the map screen. The static factories encode an action string and a MapViewParams extra;
 * onCreate maps the action to a MapViewMode and either builds or restores a MapViewState. pushMode
 * then swaps in the overlay fragment for that mode. Map work waits for the ContextService:
 * onServiceBound wires the MapManager and the controller, attaches the map view after the first
 * layout, and runs configureMode for the current mode. uiController and mapManager are set in
 * onServiceBound and cleared in onPause, so handlers check them first. Search requests that arrive
 * while unbound wait in pendingSearchRequest. Back handling pops the named back stack ("BASE",
 * "PARKING") and finishes when nothing is left.
 */
package com.welrira.ui.activity.map;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.welrira.Flavor;
import com.welrira.Orange.R;
import com.welrira.MathUtils;
import com.welrira.configuration.MapScales;
import com.welrira.datamodel.FixedPointLocation;
import com.welrira.datamodel.GeoLocation;
import com.welrira.datamodel.Position;
import com.welrira.datamodel.maps.Bounds;
import com.welrira.datamodel.maps.compact.PointPair;
import com.welrira.geo.GeoPoints;
import com.welrira.geo.Degrees;
import com.welrira.light.BaseLightManager;
import com.welrira.light.DimLockFrameLayout;
import com.welrira.light.DaytimeListener;
import com.welrira.light.LightManager;
import com.welrira.light.LightStateListener;
import com.welrira.logging.RemoteIndependentLog;
import com.welrira.model.planner.PlannerModel;
import com.welrira.net.protocol.errors.ErrorResponse;
import com.welrira.net.protocol.objects.LocationInfo;
import com.welrira.net.protocol.objects.PlaceDescriptor;
import com.welrira.net.protocol.objects.LocationList;
import com.welrira.net.protocol.objects.RouteRequest;
import com.welrira.net.protocol.objects.RouteToken;
import com.welrira.net.protocol.objects.ProviderGroup;
import com.welrira.net.protocol.objects.Waypoint;
import com.welrira.net.protocol.objects.PointArray;
import com.welrira.net.protocol.objects.FavoriteLocation;
import com.welrira.services.NearbyCarParks;
import com.welrira.services.context.ContextService;
import com.welrira.services.core.CoreService;
import com.welrira.services.core.NavigationService;
import com.welrira.services.core.PreferenceStore;
import com.welrira.services.map.MapManager;
import com.welrira.services.map.MapViewMode;
import com.welrira.services.map.MapWorker;
import com.welrira.services.map.MapDataListener;
import com.welrira.services.messaging.SmsIntentFactory;
import com.welrira.services.navigation.RouteDefinition;
import com.welrira.services.navigation.RouteAlternatives;
import com.welrira.services.navigation.RouteAlternativesInfo;
import com.welrira.services.navigation.RouteBuilder;
import com.welrira.services.remote.ErrorResponseHandler;
import com.welrira.services.tracker.Action;
import com.welrira.services.tracker.Category;
import com.welrira.services.tracker.EventHitBuilder;
import com.welrira.services.tracker.Label;
import com.welrira.settings.DefaultSettingsStore;
import com.welrira.settings.PersistentSettingsStore;
import com.welrira.settings.PersistentRegistryKeys;
import com.welrira.settings.RegistryKeys;
import com.welrira.ui.activity.ScreenModeHelper;
import com.welrira.ui.activity.core.ContextServiceActivity;
import com.welrira.ui.activity.core.ModelBinderHost;
import com.welrira.ui.activity.core.RegistrationCheckActivity;
import com.welrira.ui.activity.core.RouteSettingsPreviewActivity;
import com.welrira.ui.activity.dialogs.ParkingPaymentDialog;
import com.welrira.ui.activity.dialogs.SaveParkingLocationDialog;
import com.welrira.ui.activity.forms.FormActivity;
import com.welrira.ui.activity.forms.FormUI;
import com.welrira.ui.activity.map.dialogs.MapDialogActions;
import com.welrira.ui.activity.map.dialogs.MessageBinderListener;
import com.welrira.ui.activity.map.dialogs.BypassTrafficDialog;
import com.welrira.ui.activity.map.fragments.AlternativesFragment;
import com.welrira.ui.activity.map.fragments.BaseMapFragment;
import com.welrira.ui.activity.map.fragments.ContactsChooserFragment;
import com.welrira.ui.activity.map.fragments.MapSearchFragment;
import com.welrira.ui.activity.map.fragments.PointDetailsFragment;
import com.welrira.ui.activity.map.fragments.RouteNavigationFragment;
import com.welrira.ui.activity.map.fragments.WaypointFragment;
import com.welrira.ui.activity.map.fragments.point.DefaultPointListItemPageFragment;
import com.welrira.ui.activity.menus.dialogs.RouteSettingsCountdownDialog;
import com.welrira.ui.activity.menus.fragments.TripPlannerActivity;
import com.welrira.ui.activity.menus.settings.CallForHelpActivity;
import com.welrira.ui.activity.menus.settings.ProviderServiceActivity;
import com.welrira.ui.activity.menus.settings.preference.RouteSettingsPreferenceActivity;
import com.welrira.ui.activity.misc.POIFilterActivity;
import com.welrira.ui.activity.misc.RouteDescriptionAndTurnsActivity;
import com.welrira.ui.controller.AbstractMapController;
import com.welrira.ui.controller.NavigatorModelController;
import com.welrira.ui.controller.PermissionsController;
import com.welrira.ui.controller.PointsDetailsManager;
import com.welrira.ui.controller.UserTutorialManager;
import com.welrira.ui.event.MapAtlasListener;
import com.welrira.ui.graphics.DrawableKey;
import com.welrira.ui.graphics.DrawableSource;
import com.welrira.ui.mapview.Command;
import com.welrira.ui.model.ModelBinder;
import com.welrira.ui.model.SystemPermissionModel;
import com.welrira.ui.model.MapMenuModel;
import com.welrira.ui.model.MapItem;
import com.welrira.ui.model.DataSource;
import com.welrira.ui.navigator.ParkingPaymentDataFactory;
import com.welrira.ui.navigator.SaveParkingLocationType;
import com.welrira.ui.options.MenuButton;
import com.welrira.ui.utils.PointListItem;
import com.welrira.ui.utils.PointListItemFactory;
import com.welrira.ui.glmap.MapViewport;
import com.welrira.ui.glmap.PanListener;
import com.welrira.ui.workflow.util.MultiRouteSettings;
import com.welrira.util.FavoriteLocationResult;
import com.welrira.utils.DataChunkParcelable;
import com.welrira.utils.FixedArrayCollection;
import com.welrira.utils.RouteUpdateType;
import com.welrira.utils.Formatter;
import com.welrira.utils.freesearch.QueryParams;
import com.welrira.utils.freesearch.QueryBuilder;
import com.welrira.view.AlternativesClickMode;
import com.welrira.view.AlternativesOverlay;
import com.welrira.view.MapButtonsContainer;
import com.welrira.view.OdometerFlipper;
import com.welrira.view.WarningConfirmationPanel;

import dagger.android.AndroidInjection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

import com.welrira.lifecycle.callbacks.ActiveStateToggle;

/**
 * Map screen used for browsing the map, searching, selecting points and route guidance.
 */
public class MapViewActivity extends ContextServiceActivity implements LightStateListener, RouteAlternativesListener,
		MapManager.RouteStateListener, MapDataListener, ModelBinderHost, ParkingPaymentDialog.ParkingPaymentListener, MapHost,
		MapDialogActions, WaypointFragment.Listener, MapSearchFragment.MapSearchFragmentHost,
		PointDetailsFragment.Listener, DefaultPointListItemPageFragment.PointPageListener, MapCommandListener,
		RouteSettingsCountdownDialog.CountdownListener, PanListener, MapAtlasListener, ParkingLocationListener, DaytimeListener,
		com.welrira.ui.navigator.listeners.ParkingLocationListener,
		ContactsChooserFragment.Listener {

	/**
	 * Injected by AndroidInjection at the start of onCreate. onDestroy deactivates it only when
	 * the activity is finishing, so a recreation after a configuration change leaves it active.
	 */
	@Inject
	ActiveStateToggle analyticsTracker;
	/**
	 * Starts as the default menu so the menu and key handlers have a model before binding.
	 * onServiceBound replaces it with the controller's traffic model, and onPause does not reset
	 * it.
	 */
	private MapMenuModel menuModel = NavigatorModelController.createDefaultMenu();
	/**
	 * Holds what must survive recreation. onSaveInstanceState writes it field by field and
	 * onCreate reads it back. mapMode follows viewMode whenever pushMode or handleBack changes the
	 * mode, and a non-null actionOverride replaces the intent action in currentAction.
	 */
	private MapViewState state;
	/**
	 * Chooses the fragment that pushMode installs, the branch configureMode runs and the menu
	 * items that showMenu builds.
	 */
	private MapViewMode viewMode;

	/**
	 * Last search arguments, set by onCreate or showSearchOverlay and never cleared.
	 */
	private Bundle fragmentArguments;
	/**
	 * Set by handleBack just before finish(). onPause reads it so that leaving by back stores
	 * IS_NAVIGATION_MODE as false even in route mode.
	 */
	private boolean finishRequested;
	/**
	 * True only for a creation without saved state; the SEARCH branch of configureMode passes it
	 * to setNavigationMode.
	 */
	private boolean freshStart;

	/**
	 * The fragment tagged "map_overlay_fragment" in map_overlay_container. It is found again by
	 * tag after recreation and after back-stack pops, and findViewById searches its view before
	 * the activity's.
	 */
	private BaseMapFragment overlayFragment;
	/**
	 * Whether route guidance was active. It is saved as "extra.should.show.route", captured from
	 * the map manager in onPause and changeMode, and negated into setNavigationMode in SEARCH
	 * mode.
	 */
	private boolean showRouteOnResume;
	/**
	 * Set in onKeyDown and consumed in onKeyUp. A key-up with no preceding key-down here returns
	 * true without reaching the superclass.
	 */
	private boolean keyPressed;

	/**
	 * The pending SMS step. The ROUTE branch of configureMode shows the contact chooser for
	 * CHOOSE_CONTACT or sends at once for SEND_SMS, and sendSms puts it back to NONE.
	 */
	private SMSSendingMode smsSendingMode;

	private MapManager mapManager;
	/**
	 * With tapTime, lets onStop2 send at most one light event per 5 seconds; null until the first
	 * event.
	 */
	private Long lastTapTime;
	private Long tapTime;

	private OdometerFlipper odometerFlipper;
	private WarningConfirmationPanel warningPanel;
	private ScreenModeHelper preferenceHelper;
	/**
	 * A parking search that came in while uiController was null. It survives recreation under
	 * "extra.pending.on.click" and is shown, then cleared, at the end of onServiceBound.
	 */
	PendingMapSearchRequest pendingSearchRequest;

	/**
	 * Package-visible so CarParksClickListener can tell whether the service is bound; null before
	 * onServiceBound and after onPause.
	 */
	AbstractMapController uiController;
	/**
	 * Retries tryStartNavigation on the main looper every 7 seconds until it starts; onResume
	 * cancels any pending post.
	 */
	private final GpsRetryTask gpsRetryTask = new GpsRetryTask();
	/**
	 * Kept so that onPause can detach it if the wait cover was never laid out while this instance
	 * was bound.
	 */
	private View.OnLayoutChangeListener layoutChangeListener;

	private static Intent createActionIntent(Context context, String action) {
		return new Intent(context, MapViewActivity.class).setAction(action);
	}

	private static Intent createParamsIntent(Context context, String action,
			int mode) {
		// Only the mode is set here; the other params keep the builder's defaults.
		MapViewParamsBuilder paramsBuilder = new MapViewParamsBuilder();
		paramsBuilder.mode = mode;
		MapViewParams params = paramsBuilder.build();
		return createActionIntent(context, action).putExtra(
				"extra.params", params);
	}

	/**
	 * The map entry counter goes up when the intent is built, not when the activity starts.
	 * shouldSelectWaypoint picks ACTION_CHOOSE_POINT over ACTION_BROWSE_MAP.
	 */
	public static Intent createMapIntent(Context context, int mode,
			boolean shouldSelectWaypoint) {
		incrementMapEntryCount(context);
		return createParamsIntent(
				context,
				shouldSelectWaypoint ? "com.welrira.ui.activity.map.ACTION_CHOOSE_POINT"
						: "com.welrira.ui.activity.map.ACTION_BROWSE_MAP", mode);
	}
	
	public static Intent createSearchIntent(Context context, QueryParams queryParams, int mode) {
		return createParamsIntent(context, "com.welrira.ui.activity.map.ACTION_SEARCH", mode)
				.putExtra("extra.search_params", queryParams);
	}

	/**
	 * FLAG_ACTIVITY_CLEAR_TOP brings an existing map activity in the task forward and finishes the
	 * activities above it. The params carry only the builder defaults.
	 */
	private static Intent createFlaggedIntent(Context context, String action) {
		Intent intent = createActionIntent(context, action).addFlags(
				Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra(
				"extra.params", new MapViewParamsBuilder().build());
		return intent;
	}

	private static Intent createInitializedIntent(Context context, String action) {
		incrementMapEntryCount(context);
		return createFlaggedIntent(context, action);
	}

	/**
	 * Read-modify-write of the stored counter, so a stored 4 becomes 5.
	 */
	private static void incrementMapEntryCount(Context context) {
		PersistentSettingsStore persistentPreferences = new PersistentSettingsStore(context);
		int entryCount = persistentPreferences.getInt(PersistentRegistryKeys.MAP_ENTRY_COUNT);
		persistentPreferences.putInt(PersistentRegistryKeys.MAP_ENTRY_COUNT, entryCount + 1);
	}

	public static Intent createDownloadAndDisplayIntent(Context context) {
		return createInitializedIntent(context,	"com.welrira.ui.activity.map.ACTION_DOWNLOAD_AND_DISPLAY");
	}

	public static Intent createDownloadAndNavigateIntent(Context context) {
		return createInitializedIntent(context,	"com.welrira.ui.activity.map.ACTION_DOWNLOAD_AND_NAVIGATE");
	}

	/**
	 * true gives ACTION_CONTINUE_NAVIGATING, which makes configureMode resume the existing route
	 * job. false gives the without-alternatives action, for which tryStartNavigation rebuilds the
	 * request through RouteBuilder with (byte) 0.
	 */
	public static Intent createContinueNavigatingIntent(Context context,
			boolean withAlternatives) {
		return createInitializedIntent(	context,
												withAlternatives ? "com.welrira.ui.activity.map.ACTION_CONTINUE_NAVIGATING"
														: "com.welrira.ui.activity.map.ACTION_DOWNLOAD_AND_NAVIGATE_WITHOUT_ALTERNATIVES");
	}

	public static Intent createBrowseMapIntent(Context context) {
		return createInitializedIntent(context,	"com.welrira.ui.activity.map.ACTION_BROWSE_MAP");
	}

	/**
	 * The zoom travels in the params, and "extra.force.zoom" makes setRoute skip fitting the
	 * bounds and SEARCH mode pass state to setNavigationMode. The explicit null results make
	 * onCreate fall back to empty results. Unlike the initialized intents, this does not count a
	 * map entry.
	 */
	public static Intent createZoomSearchIntent(Context context, QueryParams queryParams, float zoom) {
		Intent intent = createActionIntent(context,	"com.welrira.ui.activity.map.ACTION_SEARCH")
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		MapViewParamsBuilder paramsBuilder = new MapViewParamsBuilder();
		paramsBuilder.zoom = zoom;

		return intent.putExtra("extra.params", paramsBuilder.build())
				.putExtra("extra.force.zoom", true)
				.putExtra("extra.search_params", queryParams)
				.putExtra("extra.search_results", (Parcelable) null);
	}

	public static Intent createSearchResultsIntent(Context context, QueryParams queryParams,
			MapSearchResults results) {
		return createFlaggedIntent(context, "com.welrira.ui.activity.map.ACTION_SEARCH")
				.putExtra("extra.search_params", queryParams)
				.putExtra("extra.search_results", results);
	}

	/**
	 * "extra.favorites" makes getSearchContext return FAVORITES, or ADD_POINT when the button text
	 * extra is also present.
	 */
	public static Intent createFavoritesIntent(Context context) {
		return createFlaggedIntent(context, "com.welrira.ui.activity.map.ACTION_SEARCH").putExtra(
				"extra.favorites", true);
	}

	/**
	 * getFirstIndex and getLastIndex read back the two string resource ids.
	 */
	public static Intent createHomeFavoriteIntent(Context context) {
		return createFavoritesIntent(context)
				.putExtra("extra.favorites.buton.text", R.string.save_home)
				.putExtra("extra.new.favorite.default.name", R.string.home);
	}

	/**
	 * With "extra.exported" set, onNegativeClicked passes GPS permission denials on to the
	 * superclass instead of ignoring them.
	 */
	public static Intent createExportedSearchIntent(Context context) {
		return createInitializedIntent(context, "com.welrira.ui.activity.map.ACTION_SEARCH").putExtra("extra.exported",
				true);
	}

	/**
	 * Opens search with empty results, no reference and no highlight, in the "BASE" back-stack
	 * context.
	 */
	private void showSearch(QueryParams queryParams) {
		openSearchResults(queryParams, MapSearchResults.empty());
	}

	private void openSearchResults(QueryParams queryParams,	MapSearchResults mapSearchResults) {
		showSearchOverlay(queryParams, mapSearchResults, null,
				-1, "BASE");
	}

	/**
	 * Always forces the mode change, so a new search fragment carrying these arguments replaces
	 * the current one even in SEARCH mode. The name is the back-stack entry that pushMode pops
	 * inclusively before pushing. uiController must be non-null, because changeMode uses it.
	 */
	final void showSearchOverlay(QueryParams queryParams, MapSearchResults mapSearchResults,
			FavoriteLocation reference, int highlightedIndex, String name) {
		fragmentArguments = MapSearchFragment.newArguments(queryParams, mapSearchResults, reference, highlightedIndex);
		changeMode(MapViewMode.SEARCH, true, name);
	}

	@Override
	public final void showSearchResults(QueryParams queryParams, MapSearchResults mapSearchResults,
			FavoriteLocation reference) {
		// Only non-null result items reach the map; their locations are drawn together with the
		// reference.
		MapViewport map = uiController.mapController;
		List<FavoriteLocation> points = new ArrayList<FavoriteLocation>();
		for (PointListItem item : mapSearchResults.results) {
			if (item != null) {
				points.add(item.location);
			}
		}

		map.applyRouteList(points, reference);
	}

	@Override
	public final void onStateChanged(boolean isScreenOn) {
	}

	@Override
	public final void setRoute(Bounds bounds) {
		// Centers on the bounds first. The fitting zoom below runs only when the intent did not
		// force a zoom.
		MapViewport mapView = uiController.mapController;
		mapView.applyRouteZoom(GeoPoints.centerOf(bounds), 0.0F);
		if (!isForceZoom()) {
			// The east-west degree length shrinks towards the poles, so the larger of north and
			// south picks the latitude for the width. Bounds keep the latitudes in minY..minX and the
			// longitudes in maxY..maxX.
			double maxLatitude = Math.max(bounds.getMinX(), bounds.getMinY());
			double height = Degrees.latitudeDegreeLength() * (bounds.getMinX() - bounds.getMinY());
			double width = Degrees.longitudeDegreeLength(maxLatitude) * (bounds.getMaxX() - bounds.getMaxY());
			// fit the larger side of the bounds with a 20% margin
			double span = Math.max(height, mapView.getLastSpeed() * width) * 1.2;
			// The span is clamped to the range 1..5: 0.3 becomes 1.0, 3.6 stays 3.6 and 12 becomes
			// 5.0.
			uiController.setZoom(MathUtils.clamp((float) span, 1.0F, 5.0F));
		}
	}

	@Override
	public final int getFirstIndex() {
		// Returns the string resource id stored by createHomeFavoriteIntent, or 0 when the intent
		// lacks it.
		return getIntent().getIntExtra("extra.favorites.buton.text", 0);
	}

	@Override
	public final int getLastIndex() {
		return getIntent().getIntExtra("extra.new.favorite.default.name", 0);
	}

	private boolean isForceZoom() {
		return getIntent().getBooleanExtra("extra.force.zoom", false);
	}

	@Override
	public final int getPanelBackground() {
		return R.color.navi_background;
	}

	@Override
	public final boolean shouldShowGridEdge() {
		return true;
	}

	public static FavoriteLocationResult readResult(Intent data) {
		// Reads the FavoriteLocationResult that onSelected or the MORE_INFO selection path stores
		// under "result.select_point".
		return (FavoriteLocationResult) data.getParcelableExtra("result.select_point");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		AndroidInjection.inject(this);
		// This is the mode derived from the action; a saved mode replaces it when the activity is
		// restored.
		viewMode = MapActions.modeForAction(currentAction());
		smsSendingMode = SMSSendingMode.NONE;

		MapViewParams params = getIntent().getParcelableExtra("extra.params");
		// When restoring, each saved value overwrites the fresh state, and each getter falls back
		// to the current value if its key is absent.
		state = new MapViewState(params, isNavigationRequested(viewMode),
				viewMode.name());
		if (savedInstanceState != null) {
			MapViewState restored = state;
			restored.onceOnly = savedInstanceState.getBoolean("state.once_only", restored.onceOnly);
			restored.tracking = savedInstanceState.getBoolean("state.tracking", restored.tracking);
			restored.zoom = savedInstanceState.getFloat("state.zoom", restored.zoom);
			restored.controllerState = savedInstanceState.getBundle("state.map_controller");
			restored.routeDownloadScheduled = savedInstanceState.getBoolean("state.route_download_scheduled",
					restored.routeDownloadScheduled);
			restored.omitLocalization = savedInstanceState.getBoolean("state.omit_localization",
					restored.omitLocalization);
			restored.mapMode = savedInstanceState.getString("state.map_mode");
			restored.actionOverride = savedInstanceState.getString("state.action_override");
			restored.selectedLocation = FavoriteLocation.fromStorage(
					DataChunkParcelable.readFromBundle(savedInstanceState, "state.selected_location"));
			// The saved mode wins over the action's mode, so recreation returns to the screen the
			// user was on rather than the one the intent asked for.
			viewMode = MapViewMode.valueOf(state.mapMode);
			showRouteOnResume = savedInstanceState.getBoolean("extra.should.show.route", false);
			pendingSearchRequest = savedInstanceState.getParcelable("extra.pending.on.click");
		} else {
			if (viewMode.isSearch()) {
				QueryParams queryParams = getIntent().getParcelableExtra("extra.search_params");
				// Missing extras fall back to QueryParams(null) and empty results, so the search
				// fragment always receives both.
				if (queryParams == null) {
					queryParams = new QueryParams(null);
				}
				MapSearchResults results = getIntent().getParcelableExtra("extra.search_results");
				if (results == null) {
					results = MapSearchResults.empty();
				}
				// Search arguments are kept in a field because pushMode attaches them only to a
				// MapSearchFragment.
				fragmentArguments = MapSearchFragment.newArguments(queryParams, results, null, -1);
			}

			freshStart = true;
		}

		// viewMode, state and fragmentArguments are ready before super.onCreate, which can restore
		// fragments from saved state.
		super.onCreate(savedInstanceState);

		// After recreation this finds the restored overlay; on a fresh start it is null until
		// pushMode runs.
		overlayFragment = (BaseMapFragment) getSupportFragmentManager().findFragmentByTag(
				"map_overlay_fragment");
		setContentView(R.layout.map);

		// Only a fresh start pushes a fragment; on recreation the fragment manager restores the
		// back stack.
		if (savedInstanceState == null) {
			pushMode(viewMode, "BASE");
		}

		// The default warning level is written, as the string form of an integer resource, only
		// when no value is stored, so a user's choice is kept.
		if (getPreferences().getString(RegistryKeys.SPEED_LIMIT_WARNING_LEVEL, (String) null) == null) {
			getPreferences().putString(RegistryKeys.SPEED_LIMIT_WARNING_LEVEL,
					Integer.toString(getResources().getInteger(
							R.integer.pref_speed_limit_warning_level_default)));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Cancels a retry still posted from before the pause and clears retryDone so that new
		// retries can run. The wait cover is shown again until the map view attaches.
		gpsRetryTask.handler.removeCallbacks(gpsRetryTask);
		gpsRetryTask.retryDone = false;
		findViewById(R.id.map_wait_cover).setVisibility(View.VISIBLE);

		// This acts only if the controller is already bound; otherwise onServiceBound performs the
		// same setup.
		if (uiController != null) {
			uiController.navigationActive = viewMode.isRoute();
			uiController.setAtlasListener(this);
		}
	}

	@Override
	protected void onServiceBound(final boolean initialBinding,	final ContextService service) {
		super.onServiceBound(initialBinding, service);

		mapManager = service.mapManager;
		// The activity takes the route state, trip store and map view roles on the map manager
		// before the controller is set up.
		mapManager.routeStateListener = this;
		mapManager.tripStore = this;
		mapManager.mapView = this;

		getUserSettings().sessionStore.addListener(this);

		// When offline, the registration check opens with an error message, but the map setup
		// still continues.
		if (!service.registrationStore.isOnline()) {
			RegistrationCheckActivity.startWithMessage(this, getString(R.string.authorize_error_msg_1));
		}

		uiController = service.mapController;
		uiController.crashReporter = this;
		menuModel = uiController.getTrafficModel();

		// Controller state captured in onPause is handed back before the listener and views are
		// attached.
		Bundle controllerState = state.controllerState;
		if (controllerState != null) {
			uiController.restoreState(controllerState);
		}

		uiController.setAtlasListener(this);

		// A non-zero width means layout is done and the map can attach now. Otherwise attaching
		// waits for the first layout change, and the listener removes itself so that it runs only
		// once.
		if (findViewById(R.id.map_wait_cover).getWidth() != 0) {
			attachMapView(service, initialBinding);
		} else {
			findViewById(R.id.map_wait_cover).addOnLayoutChangeListener(
					layoutChangeListener = new View.OnLayoutChangeListener() {
						@Override
						public final void onLayoutChange(View v, int left, int top,
								int right, int bottom, int oldLeft, int oldTop,
								int oldRight, int oldBottom) {
							attachMapView(service, initialBinding);

							MapViewActivity.this.findViewById(R.id.map_wait_cover)
									.removeOnLayoutChangeListener(this);
						}

					});
		}

		// A route screen whose controller already has route info switches to ALTERNATIVES (not
		// forced).
		if (viewMode.isRoute() && uiController.hasRouteInfo()) {
			switchMode(MapViewMode.ALTERNATIVES);
		}

		// This must come after uiController is set, since showSearchOverlay changes mode through
		// it. The field is cleared so the request is shown once.
		if (pendingSearchRequest != null) {
			PendingMapSearchRequest searchRequest = pendingSearchRequest;
			showSearchOverlay(searchRequest.queryParams, searchRequest.results,	searchRequest.result, searchRequest.requestId, searchRequest.source);
			pendingSearchRequest = null;
		}
	}

	private void attachMapView(ContextService service, final boolean firstInstantiation) {
		MapViewport mapView = uiController.mapController;
		View waitingCover = findViewById(R.id.map_wait_cover);

		FrameLayout mapFrame = (FrameLayout) findViewById(R.id.map);
		View mapViewView = mapFrame.findViewWithTag("map_view_tag");
		// A tagged map view that reports its overlay as shown is removed and recreated; otherwise
		// the existing view is reused.
		if (mapViewView != null && mapView.isOverlayShown(mapViewView)) {
			mapFrame.removeView(mapViewView);
			mapViewView = null;
		}
		if (mapViewView == null) {
			mapViewView = mapView.createOverlayView(this, waitingCover,	this);
			mapViewView.setTag("map_view_tag");
			mapFrame.addView(mapViewView, new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT));
		}

		mapView.attachViews(mapViewView, waitingCover);
		// With the map's views attached the map jobs may run: tiles and held route requests.
		mapManager.releaseWorkers();

		((LightManager) service.lightManager).setDimLockLayout(
				(DimLockFrameLayout) findViewById(R.id.dim_lock));

		// configureMode returns false only when ROUTE mode has no route and the activity is
		// finishing. In that case onceOnly stays set and the GPS permission check is skipped.
		if (configureMode(firstInstantiation, service)) {
			state.onceOnly = false;

			checkSystemGpsPermission(service);
		}
	}

	/**
	 * Applies the mode's setup and then the shared view setup. It returns false only from ROUTE
	 * with no current route, after calling finish(); otherwise it returns true.
	 */
	private boolean configureMode(boolean firstInstantiation,	ContextService serviceView) {
		String action = currentAction();
		switch (viewMode) {
			case MAP :
				boolean selectPoint = "com.welrira.ui.activity.map.ACTION_SELECT_POINT"
						.equals(action);
				boolean targetDirection = "com.welrira.ui.activity.map.ACTION_TARGET_DIRECTION"
						.equals(action);

				DefaultSettingsStore preferences = getPreferences();
				// Prefers the last known location, stored as a long key, over the location
				// service's last fix.
				if (preferences
						.hasValue(RegistryKeys.LAST_KNOWN_LOCATION)) {
					uiController
							.setPosition(FixedPointLocation.fromKey(preferences
									.getLong(RegistryKeys.LAST_KNOWN_LOCATION)));
				} else {
					uiController.setPosition(serviceView.locationService.getLastInfo());
				}

				uiController.startNavigation(
						selectPoint, targetDirection, state);
				break;
			case SEARCH :
				// The reference is highlighted only for plain or selection searches whose fragment
				// is not in map mode.
				boolean highlightReference = getSearchContext() != MapSearchContext.FAVORITES
						&& getSearchContext() != MapSearchContext.ADD_POINT
						&& overlayFragment instanceof MapSearchFragment
						&& !((MapSearchFragment) overlayFragment).isMapMode();
				// freshStart and the negated showRouteOnResume go straight through; state is
				// passed only for a forced zoom, and null otherwise.
				uiController.setNavigationMode(
						freshStart, !showRouteOnResume,	isForceZoom()
								? state
								: null, highlightReference);
				break;
			case SELECT_POINT :

				FavoriteLocation location = null;
				// A location passed in the intent fixes the start point, and tracking is turned
				// off so the map stays on it instead of following GPS.
				if (getIntent().hasExtra("extra.location")) {
					location = FavoriteLocation.fromStorage(DataChunkParcelable.readFromIntent(getIntent(), "extra.location"));

					FixedPointLocation coords;
					// Place and plain position waypoints both give their coordinates through the
					// waypoint's location.
					coords = FixedPointLocation.fromLocation(location.location.getLocation());
					uiController.setPosition(coords);
					state.tracking = false;
				} else if (getPreferences().hasValue(RegistryKeys.LAST_KNOWN_LOCATION)) {
					DefaultSettingsStore shared = getPreferences();
					uiController.setPosition(FixedPointLocation.fromKey(shared
								.getLong(RegistryKeys.LAST_KNOWN_LOCATION)));
				} else {
					uiController.setPosition(serviceView.locationService.getLastInfo());
				}

				// With no intent location, the route starts from a null waypoint, using the
				// position set just above.
				uiController.startRouteAt(location != null
						? location.location
						: null, state);
				break;
			case ALTERNATIVES :
				break;
			case ROUTE :

				RouteRequest routeRequest = mapManager.getCurrentRoute();
				// Route mode without a current route request cannot continue, so the activity
				// closes and the shared setup is skipped.
				if (routeRequest == null) {
					finish();
					return false;
				}

				// The route is fitted into view only when the manager has no route yet and the
				// action was download-and-display.
				boolean fitRouteInView = !mapManager.hasRoute()
						&& !isNavigationRequested(viewMode);
				uiController.resumeRouteGuidance(fitRouteInView,
						routeRequest.kind, state.tracking, state.onceOnly, state.zoom);
				// A continue-navigating action, or a download already scheduled before recreation,
				// resumes the job. The activity is registered as listener only on the first
				// binding, and null is passed otherwise.
				if ("com.welrira.ui.activity.map.ACTION_CONTINUE_NAVIGATING".equals(action) || state.routeDownloadScheduled) {
					MapViewActivity listener = firstInstantiation
							? this
							: null;

					String text = getDestinationText(routeRequest);
					mapManager.resumeRouteJob(text, listener);
				} else {
					// Otherwise any running jobs are cancelled and a fresh download is tried. Its
					// outcome is stored so that a recreation resumes the job rather than starting
					// another.
					mapManager.cancelJobs();
					state.routeDownloadScheduled = tryStartNavigation();
				}

				// The SMS step requested by a permission result or a contacts denial runs here,
				// once route mode is set up.
				switch (smsSendingMode) {
					case CHOOSE_CONTACT :
						((RouteNavigationFragment) overlayFragment).showChooser();
						break;
					case SEND_SMS :
						sendSms(null);
						break;
					default :
						break;
				}

				break;
			default :
				break;
		}

		MapViewport mapView = uiController.mapController;
		// Search mode suspends the map; the other modes clear any search results drawn on it.
		mapView.setSuspended(viewMode.isSearch());
		if (!viewMode.isSearch()) {
			mapView.applyRouteList(null, null);
			mapView.applyRouteItem(null);
		}

		preferenceHelper = new ScreenModeHelper(this,
				getPreferences(), !viewMode.isRoute());
		setDaytime(serviceView.navigationService.sessionStore.isDayMode());

		warningPanel = (WarningConfirmationPanel)findViewById(R.id.warning_confirmation_panel);
		// The warning panel is absent from some layouts; the map buttons are wired to it only when
		// it exists.
		if (warningPanel != null) {
			warningPanel.setMapButtonsContainer((MapButtonsContainer)findViewById(R.id.map_buttons));
			((MapButtonsContainer) findViewById(R.id.map_buttons)).setOnDestinationReachedListener(this);
		}

		if (viewMode.isRoute()) {
			((ImageView) findViewById(R.id.tracking_button)).setImageResource(R.drawable.route_button_levels);
		}

		odometerFlipper = (OdometerFlipper) findViewById(R.id.odometer_flipper);

		uiController.setControllerHost(this);

		Waypoint waypoint = state.params.location;
		// A destination that is a place adds its category to the POI filter; onDestroy clears the
		// filter ids.
		if (waypoint != null && waypoint.location instanceof PlaceDescriptor) {
			serviceView.navigationService.settings.categoryFilter
					.addId(waypoint.getPlace().categoryId);
		}

		if (odometerFlipper != null) {
			odometerFlipper.startFlipping();
		}

		// pushMode hid the container while it swapped fragments; it becomes visible only now, once
		// the mode is configured.
		findViewById(R.id.map_overlay_container).setVisibility(View.VISIBLE);
		overlayFragment.onServiceAvailable(serviceView);
		return true;
	}

	@Override
	public void onNegativeClicked(String tag) {
		// Denying contacts still sends the arrival SMS, with no recipient chosen. A GPS denial is
		// ignored unless the intent was exported, and every other denial goes to the superclass.
		if (PermissionsController.containsPermission(SystemPermissionModel.Permission.CONTACTS, tag)) {
			smsSendingMode = SMSSendingMode.SEND_SMS;
			if (uiController != null) {
				sendSms(null);
			}
		} else if (!PermissionsController.containsPermission(SystemPermissionModel.Permission.GPS, tag)
				|| getIntent().getBooleanExtra("extra.exported", false)) {
			super.onNegativeClicked(tag);
		}
	}

	/**
	 * Tries to start the route download. If it cannot be started yet, a GPS hint is shown and another attempt is
	 * scheduled after 7 seconds.
	 * 
	 * @return true if the download has been started.
	 */
	protected final boolean tryStartNavigation() {
		// Returns true as soon as the map manager starts the job. A null manager or a refused
		// start falls through to the retry.
		final String action = currentAction();
		final boolean shouldUseWithoutAlternatives = "com.welrira.ui.activity.map.ACTION_DOWNLOAD_AND_NAVIGATE_WITHOUT_ALTERNATIVES"
				.equals(action);
		if (mapManager != null) {
			RouteRequest routeRequest = mapManager.getCurrentRoute();
			if (shouldUseWithoutAlternatives) {
				routeRequest = new RouteBuilder(routeRequest, (byte) 0).build();
			}
			if (mapManager.startRouteJob(routeRequest,
							getDestinationText(routeRequest), this, false)) {
				return true;
			}
		}
		GpsRetryTask retryTask = gpsRetryTask;
		if (uiController != null) {
			// The hint alternates between the two GPS messages: the first failure shows the
			// fixing-position text, the second the not-fixed hint, and so on. No toast is shown
			// while unbound, but the retry is still posted.
			retryTask.hintToggle = !retryTask.hintToggle;
			showToast(retryTask.hintToggle
					? R.string.gps_connecting_s_fixing_position
					: R.string.gps_connecting_s_not_fixed_hint_internal);
		}
		retryTask.handler.postDelayed(retryTask, 7000L);
		return false;
	}

	/**
	 * 
	 * @param mode
	 * @return true if and only if the mode is a navigation mode and current action is not the download and display
	 *         action; false otherwise.
	 */
	private boolean isNavigationRequested(MapViewMode mode) {
		final boolean routeAction = mode.isRoute();
		final String action = currentAction();
		final boolean isDownloadAndDisplayAction = "com.welrira.ui.activity.map.ACTION_DOWNLOAD_AND_DISPLAY"
				.equals(action);
		return routeAction && !isDownloadAndDisplayAction;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// While bound, the live manager state is saved; otherwise the value captured in the last
		// onPause is saved.
		boolean toPass = mapManager != null ? mapManager.isActive() : showRouteOnResume;
		outState.putBoolean("extra.should.show.route", toPass);
		outState.putParcelable("extra.pending.on.click", pendingSearchRequest);
		MapViewState saved = state;
		outState.putBoolean("state.once_only", saved.onceOnly);
		outState.putBoolean("state.tracking", saved.tracking);
		outState.putFloat("state.zoom", saved.zoom);
		outState.putBoolean("state.route_download_scheduled", saved.routeDownloadScheduled);
		outState.putBundle("state.map_controller", saved.controllerState);
		outState.putBoolean("state.omit_localization", saved.omitLocalization);
		outState.putString("state.map_mode", saved.mapMode);
		outState.putString("state.action_override", saved.actionOverride);
		outState.putParcelable("state.selected_location", DataChunkParcelable.fromBuilder(saved.selectedLocation));
	}

	@Override
	protected void onPause() {
		// retryDone stops a pending retry while paused; onResume clears it so retries work
		// again.
		if (viewMode.isRoute() && gpsRetryTask != null) {
			gpsRetryTask.retryDone = true;
		}

		// IS_NAVIGATION_MODE is stored as true only when the screen is in route mode and is not
		// closing through back.
		boolean shouldResizeOnResume = !finishRequested && viewMode.isRoute();
		getPreferences().putBoolean(RegistryKeys.IS_NAVIGATION_MODE,
						shouldResizeOnResume);

		if (uiController != null) {
			// The map view is docked and the controller released and reset before its state is
			// read, and the reset is final only when finishing. The zoom is stored as NaN rather
			// than the current zoom.
			uiController.mapController.dockView(findViewById(R.id.map).findViewWithTag("map_view_tag"));

			uiController.release();
			uiController.reset(isFinishing());
			uiController.setAtlasListener(null);
			uiController.navigationActive = false;

			state.tracking = uiController.mapController.isActive();
			state.zoom = Float.NaN;
			state.controllerState = uiController.saveState();

			uiController = null;
		}

		// Closing the screen allows the roaming dialog to be shown again.
		if (isFinishing()) {
			getPreferences().putBoolean(
					RegistryKeys.MAY_SHOW_ROAMING_DIALOG,
					true);
		}
		NavigationService service = getUserSettings();
		if (service != null) {
			service.sessionStore.listeners.remove(this);
		}
		if (mapManager != null) {
			// Route activity is captured before the manager reference is dropped, so
			// onSaveInstanceState still has it.
			showRouteOnResume = mapManager.isActive();
			mapManager = null;
		}

		if (layoutChangeListener != null) {
			findViewById(R.id.map_wait_cover).removeOnLayoutChangeListener(
					layoutChangeListener);
		}

		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Pairs with configureMode, which adds a place's category id to the same filter.
		CoreService service = getContextService();
		if (service != null) {
			service.navigationService.settings.categoryFilter.clearIds();
		}
		super.onDestroy();
		if (isFinishing()) {
			analyticsTracker.deactivate();
		}
	}

	public void onMenuClicked(View view) {
		RemoteIndependentLog.Tags tags = RemoteIndependentLog.Tags.UI;
		onUserAction();
		showMenu();
	}

	/**
	 * 
	 * @param mode
	 * @see #changeMode(MapViewMode, boolean, String)
	 */
	private void forceMode(MapViewMode mode) {
		// Re-pushes even when the mode is unchanged, always in the "BASE" context.
		changeMode(mode, true, "BASE");
	}

	private void switchMode(MapViewMode mode) {
		// Changes nothing if the mode is already current.
		changeMode(mode, false, "BASE");
	}

	/**
	 * Changes {@link MapViewMode} only if another mode is selected or the update is forced, for instance from
	 * {@link MapViewMode#ROUTE} to {@link MapViewMode#ALTERNATIVES} <br/>
	 * 
	 * Every time the mode is changed the map state is configured again.
	 * 
	 * @param mode
	 * @param forceModeUpdate
	 */
	private void changeMode(MapViewMode mode, boolean forceModeUpdate, String name) {
		if (viewMode != mode || forceModeUpdate) {
			// Records whether the mode being left was a route mode before viewMode is replaced.
			// Selection and controller state are cleared before the new fragment goes in, and
			// configureMode runs as a later instantiation, so a resumed route job gets no
			// listener.
			showRouteOnResume = viewMode.isRoute();
			viewMode = mode;
			uiController.selectWaypoint(null);
			uiController.reset(false);
			pushMode(mode, name);
			configureMode(false, getContextService());
		}
	}

	@Override
	public final MapViewMode getViewMode() {
		return viewMode;
	}

	public void onZoomOutClicked(View view) {
		RemoteIndependentLog.Tags tags = RemoteIndependentLog.Tags.UI;
		onUserAction();
		onCommand(Command.ZOOM_OUT);
	}

	public void onZoomInClicked(View view) {
		RemoteIndependentLog.Tags tags = RemoteIndependentLog.Tags.UI;
		onUserAction();
		onCommand(Command.ZOOM_IN);
	}

	public void onReportClicked(View view) {
		RemoteIndependentLog.Tags tags = RemoteIndependentLog.Tags.UI;
		onUserAction();
		onCommand(Command.REPORT_ACTION);
	}

	private void hideMenuPanel() {
		// Only records the close event, and only when the panel is not showing warnings; callers
		// clear the model themselves.
		if (menuModel != null && menuModel.warningItems == null) {
			trackMenuAction(Label.CLOSE);
		}
	}

	/**
	 * Toggles the menu: an empty model is filled with the current mode's items, and a filled one
	 * is closed. Only MAP and ROUTE add items, so other modes set an empty list.
	 */
	private void showMenu() {
		if (menuModel == null || getContextService() == null) {
			return;
		}

		if (!menuModel.hasContent()) {
			List<MapItem> menuItems = new ArrayList<MapItem>();
			switch (viewMode) {
				case MAP :
					menuItems.add(MenuButton.SEARCH_MAP);
					menuItems.add(MenuButton.SWITCH_NIGHT_MODE);
					menuItems.add(MenuButton.SWITCH_3D);
					menuItems.add(MenuButton.SELECT_POI);
					menuItems.add(MenuButton.DISTRESS);
					menuItems.add(MenuButton.TOGGLE_TRAFFIC);
					if (isCallAvailable()) {
						menuItems.add(MenuButton.CALL);
					}
					menuItems.add(MenuButton.SHOW_TRAFFIC_LEGEND);
					menuItems.add(MenuButton.SHOW_ONROAD_WARNINGS);
					break;
				case ROUTE :
					RouteDefinition navigationContext = mapManager.navigationService.getCurrentRoute();
					// On a detour route, reroute is not offered and a map search replaces the
					// search along the trip.
					boolean wasReroute = navigationContext != null
							&& isDetour(navigationContext);
					if (!wasReroute) {
						menuItems.add(MenuButton.REROUTE);
					}
					menuItems.add(MenuButton.SHOW_MANOEUVRES);
					wasReroute = navigationContext != null
							&& isDetour(navigationContext);
					if (wasReroute) {
						menuItems.add(MenuButton.SEARCH_MAP);
					} else {
						menuItems.add(MenuButton.SEARCH);
					}
					menuItems.add(MenuButton.SWITCH_NIGHT_MODE);
					// HUD and traffic jam bypass are offered only for routes whose isTypeOne() is
					// true; switching waypoints needs more than one waypoint.
					if (navigationContext != null && navigationContext.isTypeOne()) {
						menuItems.add(MenuButton.HUD);
					}
					RouteDefinition currentContext = mapManager.navigationService.getCurrentRoute();
					boolean isMultipoint = currentContext != null && currentContext.waypoints.size() > 1;
					if (isMultipoint) {
						menuItems.add(MenuButton.SWITCH_WAYPOINT);
					}
					if (canSentSMS()) {
						menuItems.add(MenuButton.SEND_ARRIVAL_SMS);
					}
					menuItems.add(MenuButton.DISTRESS);
					menuItems.add(MenuButton.SWITCH_3D);
					if (uiController != null && uiController.canSaveParkingLocation()) {
						menuItems.add(MenuButton.SAVE_PARKING_LOCATION);
					}
					if (navigationContext != null && navigationContext.isTypeOne()) {
						menuItems.add(MenuButton.AVOID_TRAFFIC_JAM);
					}
					menuItems.add(MenuButton.TOGGLE_TRAFFIC);
					if (isCallAvailable()) {
						if (Flavor.ORANGE.orange && canDial()) {
							menuItems.add(MenuButton.CALL_GDDKIA);
						}
						menuItems.add(MenuButton.CALL);
					}
					menuItems.add(MenuButton.SHOW_ONROAD_WARNINGS);
					menuItems.add(MenuButton.SELECT_POI);
					break;
				default :
					break;
			}
			menuModel.setItems(menuItems);
		} else {
			hideMenuPanel();
			menuModel.clear();
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		RemoteIndependentLog.Tags tags = RemoteIndependentLog.Tags.UI;
		Object[] args = {keyCode, event.getAction()};
		boolean ret = true;
		// MENU opens or closes the menu when a model exists and falls through to the back handling
		// only when it is null. BACK closes an open menu first, then a warning panel, and only
		// then goes back.
		if (keyPressed) {
			keyPressed = false;
			switch (keyCode) {
				case KeyEvent.KEYCODE_MENU :
					if (menuModel != null) {
						showMenu();
						return true;
					}
					// note intentional fall-through
				case KeyEvent.KEYCODE_BACK :
					if (menuModel != null && menuModel.hasContent()) {
						hideMenuPanel();
						menuModel.clear();
						return true;
					}
					if (warningPanel != null && warningPanel.dismiss()) {
						return true;
					}
					handleBack();
					break;
				default :
					break;
			}
			ret = super.onKeyUp(keyCode, event);
		}

		return ret;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		RemoteIndependentLog.Tags tags = RemoteIndependentLog.Tags.UI;
		Object[] args = {keyCode, event.getAction()};
		keyPressed = true;
		// BACK and MENU are consumed on key-down so that they act only on key-up.
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK :
			case KeyEvent.KEYCODE_MENU :
				return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void showToast(int id) {
		uiController.showToast(getString(id));
	}

	@Override
	public final MessageBinderListener.MessageType resolveMessageType(ErrorResponse errorResponse) {
		// A trip lock on the map worker always gives MODAL. Otherwise a null error gives TOAST,
		// errno -1 gives NONE and every other errno gives TOAST; for example errno 404 outside a
		// trip lock is shown as a toast.
		MessageBinderListener.MessageType type;
		boolean isModal = uiController.mapManager.worker.lockType == MapWorker.LockType.TRIP;
		if (isModal) {
			type = MessageBinderListener.MessageType.MODAL;
		} else if (errorResponse == null) {
			type = MessageBinderListener.MessageType.TOAST;
		} else {
			switch (errorResponse.getErrno()) {
				case -1 :
					type = MessageBinderListener.MessageType.NONE;
					break;
				default :
					type = MessageBinderListener.MessageType.TOAST;
					break;
			}
		}
		return type;
	}

	@Override
	public final MessageBinderListener.MessageType messageTypeForFlag(boolean isModal) {
		// true gives NONE and false gives TOAST.
		return isModal
				? MessageBinderListener.MessageType.NONE
				: MessageBinderListener.MessageType.TOAST;
	}

	@Override
	public final void onDismissed() {
		if (uiController != null) {
			uiController.resetRouteView();
		}
	}

	@Override
	public boolean onSearchRequested() {
		// Outside route mode, or on a detour, the search covers anywhere. In route mode with a
		// route definition it runs along the trip using the route token. Otherwise nothing opens,
		// and true is returned either way.
		if (uiController != null) {
			QueryBuilder queryParamsBuilder = new QueryBuilder();
			queryParamsBuilder.reference = getReference();
			boolean forceSearchAnywhere = false;
			boolean hasContext = false;
			RouteDefinition navigationContext = mapManager.navigationService.getCurrentRoute();

			if (!viewMode.isRoute() || (navigationContext != null && isDetour(navigationContext))) {

				forceSearchAnywhere = true;
				trackMenuAction(Label.SEARCH);
			} else if (getContextService() != null && navigationContext != null) {
				com.welrira.net.protocol.objects.RouteDefinition routeDefinition = navigationContext.definition;
				if (routeDefinition != null) {
					hasContext = true;
					trackMenuAction(Label.SEARCH_ALONG_TRIP);
					queryParamsBuilder.routeToken = routeDefinition.routeToken;
				}
			}
			if (forceSearchAnywhere || hasContext) {
				showSearch(queryParamsBuilder.toQueryParams());
			}
		}
		return true;
	}

	@Override
	public final FavoriteLocation getReference() {
		// Route mode and map-mode search use the current location model. Other searches use it
		// only while the map controller is active and the map's route model otherwise, and the
		// remaining modes use the map center. The result is null while unbound.
		boolean useMapCenter = viewMode.isRoute()
				|| (viewMode.isSearch() && ((MapSearchFragment) overlayFragment).isMapMode());
		FavoriteLocation result;
		if (uiController != null) {
			GeoLocation position;
			if (useMapCenter) {
				position = uiController.currentLocationModel.getRoute();
			} else if (viewMode.isSearch()) {
				AbstractMapController controller = uiController;
				position = controller.mapController.isActive()
						? controller.currentLocationModel.getRoute()
						: controller.mapController.getRouteModel();
			} else {
				position = uiController.getCenterPosition();
			}
			result = new FavoriteLocation(
					new Waypoint(new Position(FixedPointLocation.fromLocation(position))));
		} else {
			result = null;
		}
		return result;
	}

	@Override
	public void onBackPressed() {
		smsSendingMode = SMSSendingMode.NONE;
		handleBack();
	}

	private void handleBack() {
		// Order matters here: selection is cleared, and a shown map overlay only hides. Only when
		// neither the overlay nor the fragment handles back does the back stack move.
		if (uiController == null) {
			return;
		}
		boolean finishControllerRequested = false;

		uiController.selectWaypoint(null);
		if (uiController.isOverlayShown()) {
			uiController.hideOverlay();
		} else if (overlayFragment == null//
				|| !overlayFragment.isBackHandled()) {
			FragmentManager manager = getSupportFragmentManager();
			// Pops entries above "BASE" but keeps "BASE" itself (flags 0), so a "PARKING" search
			// returns to the screen under it. It returns false when nothing was popped.
			boolean success = manager.popBackStackImmediate("BASE", 0);
			if (success) {
				uiController.reset(false);
				overlayFragment = (BaseMapFragment) manager.findFragmentByTag("map_overlay_fragment");
				Class<?> clazz = overlayFragment.getClass();
				// The mode is recovered from the fragment class left on top, and the screen is
				// reconfigured for it.
				for (MapViewMode mode : MapViewMode.values()) {
					if (clazz.equals(MapActions.fragmentClassFor(mode))) {
						viewMode = mode;
						state.mapMode = viewMode.name();

						configureMode(false, getContextService());
						return;
					}
				}
				throw new IllegalArgumentException();
			} else {
				// With nothing left to pop, a search opened from another mode switches back to the
				// mode of the intent's action. A search that is the intent's own mode, and any
				// other fragment, finishes the activity.
				if (overlayFragment instanceof MapSearchFragment) {
					if (uiController != null) {
						uiController.release();
					}

					final String action = currentAction();
					MapViewMode mode = MapActions.modeForAction(action);
					if (!MapActions.fragmentClassFor(mode).isInstance(
							overlayFragment) && uiController != null) {
						switchMode(mode);
					} else {
						finishControllerRequested = true;
					}
				} else {
					finishControllerRequested = true;
				}
			}

			if (finishControllerRequested) {
				finishRequested = true;
				// Leaving a non-search screen while the menu hint is due marks the hint as shown.
				if (viewMode != MapViewMode.SEARCH
						&& MapButtonsContainer.shouldShowMenuHint(this)) {
					UserTutorialManager.markShown(UserTutorialManager.Type.MAP_MENU_HINT, this);
				}
				finish();
			}
		}
	}

	private String currentAction() {
		// An override set by onShowDirection or startRouteMode hides the intent's own action;
		// state can be null only before onCreate builds it.
		String overriden = state != null
				? state.actionOverride
				: null;
		return overriden != null
				? overriden
				: getIntent().getAction();
	}

	private void trackMenuAction(Label label) {
		new EventHitBuilder(getApplication()).withCategory(trackerCategory()).withAction(Action.MENU)
				.withLabel(label).send();
	}

	private Category trackerCategory() {
		return viewMode.isRoute() ? Category.NAVIGATION_SCREEN : Category.MAP_SCREEN;
	}

	@Override
	public final void onCommand(Command command) {
		RemoteIndependentLog.Tags tags = RemoteIndependentLog.Tags.UI;
		Object[] args = {command};
		// Commands are ignored while unbound. Most cases end with mapView.startNavigation().
		if (uiController == null) {
			return;
		}
		MapViewport mapView = uiController.mapController;
		switch (command) {
			case MENU :
				showMenu();
				break;
			case ZOOM_IN :
				float mapZoom = mapView.getBearing();
				mapView.startNavigation();

				new EventHitBuilder(getApplication()).withCategory(trackerCategory()).withAction(Action.ZOOM_IN)
						.withLabelText(
								Formatter.formatDistance((double) mapZoom, getResources())).send();
				break;
			case ZOOM_OUT :
				float mapZoom2 = mapView.getZoom();
				mapView.startNavigation();

				new EventHitBuilder(getApplication()).withCategory(trackerCategory()).withAction(Action.ZOOM_OUT)
						.withLabelText(
								Formatter.formatDistance((double) mapZoom2, getResources())).send();
				break;
			case CALL_TO :
				trackMenuAction(Label.CALL);
				startActivity(new Intent(Intent.ACTION_DIAL));
				break;
			case CALL_FOR_HELP :
				trackMenuAction(Label.SOS);
				startActivity(CallForHelpActivity.class);
				break;
			case REPORT_ACTION :
				LocationList locations = getContextService().locationService.getHistory();
				// Warnings are toggled only with a last fix whose accuracy is null or under 30;
				// 12.5 toggles the panel, while 45 or no fix shows the GPS-not-fixed toast.
				LocationInfo info = locations.getLast();
				if (info != null) {
					Float speedReference = info.getAccuracy();
					if (speedReference == null || speedReference < 30.0f) {
						if (!menuModel.hasContent()) {
							menuModel.setWarnings(locations,
									getContextService().navigationService.getRemoteData().storage.getWarnings());
						} else {
							menuModel.clear();
						}
						break;
					}
				}
				showToast(R.string.gps_not_fixed);
				break;
			case SHOW_HIDE_ONROAD_WARNINGS :
				trackMenuAction(Label.SHOW_HIDE_ICONS);
				mapView.toggleOnroadWarnings();
				mapView.startNavigation();
				break;
			case TOGGLE_TRAFFIC :
				trackMenuAction(Label.SHOW_HIDE_TRAFFIC);

				DefaultSettingsStore prefs = getPreferences();
				// The stored flag is inverted, applied and written back, so a stored true hides
				// traffic and stores false.
				final boolean toggle = !prefs
						.getBoolean(RegistryKeys.SHOW_TRAFFIC);
				mapView.setTrafficVisible(toggle);
				mapView.startNavigation();

				prefs.putBoolean(RegistryKeys.SHOW_TRAFFIC,
						toggle);
				break;
			case NIGHT_VISION :
				trackMenuAction(Label.DAY_NIGHT);
				CoreService service = getContextService();
				NavigationService settings = service != null
						? service.navigationService
						: null;
				// The day mode flips only while the service is bound, but the map is told to start
				// navigation in both cases.
				if (settings != null) {
					final PreferenceStore session = settings.sessionStore;
					boolean shouldSet = !session.isDayMode();
					session.setDayTime(shouldSet, true);
				}
				mapView.startNavigation();
				break;
			case SEARCH :
				onSearchRequested();
				break;
			case POI_FILTER :
				trackMenuAction(Label.DISPLAYED_POI_CATEGORIES);
				startActivity(POIFilterActivity.class);
				mapView.startNavigation();
				break;
			case SWITCH_WAYPOINT :
				trackMenuAction(Label.SKIP_WAYPOINT);
				uiController.skipWaypoint();
				mapView.startNavigation();
				break;
			case REROUTE :
				trackMenuAction(Label.REROUTE);
				mapManager.rerouteFromCurrent(null);
				mapView.startNavigation();
				break;
			case HUD :
				trackMenuAction(Label.HUD);
				HUDActivity.start(this);
				break;
			case SHOW_MANOUVRES :
				trackMenuAction(Label.ROUTE_DESC);
				// The result comes back with request code 2561 and is handled in
				// onActivityResultPostService.
				startActivityForResult(RouteDescriptionAndTurnsActivity.class, 2561);
				break;
			case SEND_ARRIVAL_SMS :
				trackMenuAction(Label.SEND_ARRIVAL_SMS);

				// Off the route only a toast shows. On the route, the chooser needs both the
				// navigation fragment and READ_CONTACTS; before API 23 the SMS goes out without a
				// chooser, and from 23 on permission is asked first.
				if (uiController.isOnRoute()) {
					if (overlayFragment instanceof RouteNavigationFragment && PermissionsController.hasPermission(this, "android.permission.READ_CONTACTS")) {
						((RouteNavigationFragment) overlayFragment).showChooser();
					} else {
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
							sendSms(null);
						} else {
							askForPermission("android.permission.READ_CONTACTS", false, true, true);
						}
					}
				} else {
					showToast(R.string.out_of_route_message);
				}
				break;
			case AVOID_TRAFFIC_JAM :
				trackMenuAction(Label.BYPASS_TRAFFIC_JAM);
				BaseLightManager.sendPermanentOn(this, 2);
				// The bypass dialog is shown only while resumed, but the light and map calls run
				// either way.
				if (getResumed()) {
					BypassTrafficDialog.newInstance().show(getSupportFragmentManager(),
							"traffic_jam_dialog");
				}
				mapView.startNavigation();
				break;
			case CONTINUE_NAVIGATION :
				new EventHitBuilder(getApplication()).withCategory(trackerCategory()).withAction(
						Action.POSITION_TRACKING).withLabel(
						Label.TURN_ON).send();
				uiController.resumeTracking();
				break;
			case SHOW_TRIP : {
				new EventHitBuilder(getApplication()).withCategory(trackerCategory()).withAction(
						Action.POSITION_TRACKING).withLabel(
						Label.TURN_OFF).send();
				AbstractMapController controller = uiController;
				// With an active manager and a current route, the map zooms to the route bounds,
				// extended by the last fix when there is one. With an inactive manager the map
				// leaves tracking mode instead, and the toast shows in all cases.
				if (controller.mapManager.isActive()) {
					if (controller.mapManager.navigationService.getCurrentRoute() != null) {
						LocationInfo lastInfo = controller.locationService.getLastInfo();
						FixedPointLocation coordinates = lastInfo != null ? lastInfo.location : null;
						controller.followGps = false;
						controller.routeUpdatePending = false;
						Bounds routeBounds = controller.navigation.getCurrentMap();
						controller.zoomToBounds(coordinates != null ? new PointPair.GeodeticBounds().extend(routeBounds).extend(coordinates).build() : routeBounds);
					}
				} else {
					controller.followGps = false;
					controller.mapController.setMode(false);
					controller.mapController.applyRouteZoom(null, 0.0F);
				}
				controller.showToast(getString(R.string.location_tracking_off));
				mapView.startNavigation();
				break;
			}
			case CALL_GDDKIA :
				trackMenuAction(Label.CALL_GDDKIA);
				startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:19111")));
				break;
			case SAVE_PARKING_LOCATION :
				onParkingLocationSaved(SaveParkingLocationType.MAP_MENU);
				break;
			case TOGGLE_3D_MODE :
				trackMenuAction(Label.VIEW_3D_2D);
				mapView.toggle3dMode();
				break;
			case SHOW_TRAFFIC_LEGEND :
				trackMenuAction(Label.SHOW_TRAFFIC_LEGEND);
				uiController.showTrafficLegend();
				mapView.startNavigation();
				break;
			default :
				break;
		}
	}

	@Override
	@TargetApi(23)
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// Only a first grant (0) for request code 1283 is handled here: it stores CHOOSE_CONTACT,
		// which the ROUTE branch of configureMode turns into the contact chooser.
		if (requestCode == 1283 && grantResults.length > 0 && grantResults[0] == 0) {
			this.smsSendingMode = SMSSendingMode.fromBoolean(true);
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	private void sendSms(String address) {
		// The pending mode is reset even when no message is sent. A message is built only over the
		// route navigation fragment, and is started only if some activity can handle the intent.
		smsSendingMode = SMSSendingMode.NONE;

		if (overlayFragment instanceof RouteNavigationFragment) {
			((RouteNavigationFragment) overlayFragment).hideChooser();

			// The text is the notification string followed by the arrival time, in 12- or 24-hour
			// form per the device setting.
			String sms = getString(R.string.sms_notification_message)
					+ " "
					+ Formatter.formatTime(uiController.getArrivalTime(),
							DateFormat.is24HourFormat(this));
			Intent intent = SmsIntentFactory.createSmsIntent(sms, address);
			if (!getPackageManager().queryIntentActivities(intent, 0).isEmpty()) {
				startActivity(intent);
			}
		}
	}

	@Override
	public final void onRouteStateChanged() {
		// In route mode, route state changes end the permanent light, while attaching a fragment
		// in route mode turns it on.
		if (viewMode.isRoute()) {
			BaseLightManager.sendPermanentOff(this, 2);
		}
	}

	@Override
	public final Drawable getDrawable(DrawableKey key) {
		// While bound the service builds any drawable. Unbound, only resource drawables can be
		// made, and other keys give null.
		CoreService service = getContextService();
		if (service != null) {
			return service.drawableFactory.createDrawable(key);
		} else if (key.type == DrawableKey.Type.RESOURCE_DRAWABLE) {
			return getResources().getDrawable(key.resourceId);
		}
		return null;
	}

	@Override
	public final void onResult(ProviderGroup providerGroup) {
		ProviderServiceActivity.start(this, providerGroup);
		finish();
	}

	@Override
	public final void onBackRequested() {
		handleBack();
	}

	/**
	 * Launches the registration check when the service reported a retryable error.
	 */
	@Override
	public final void onSelected(Integer errorCode) {
		if (ErrorResponseHandler.isRetryableError(errorCode)) {
			RegistrationCheckActivity.startForResult(this, 2563);
		}
	}

	@Override
	public final void onDeclined() {
		if (!viewMode.isRoute() || getResumed()) {
			return;
		}
	}

	@Override
	protected byte getScreenPriority() {
		// Route guidance reports priority 127 and every other mode 63.
		return viewMode.isRoute() ? (byte) 127 : (byte) 63;
	}

	@Override
	public void onAttachFragment(Fragment fragment) {
		if (viewMode.isRoute()) {
			BaseLightManager.sendPermanentOn(this, 2);
		}
		super.onAttachFragment(fragment);
	}

	private String getDestinationText(RouteRequest request) {
		final Integer userIndex = request.userLocationIndex;
		final FixedArrayCollection points = request.routePoints;
		// The destination is the point at userLocationIndex, or index 1 when that is null, capped
		// at the last point. With 2 points and no index this is the second point; an index of 5
		// with 3 points picks index 2.
		final int toUse = userIndex == null ? 1 : userIndex;
		final Waypoint suggested = (Waypoint) points.items[Math.min(
				toUse, points.items.length - 1)];
		final String result = getString(R.string.destination) + "\n"
				+ getContextService().navigationService.settings.userLocations.getOrCreate(suggested).getDescription();
		return result;
	}

	@Override
	public final boolean onContextMenuAction(MapAtlasListener.MapContextMenuAction action, DataSource source) {
		Waypoint location = source.getLocation();
		DrawableSource iconicLocation = source.getIcon();
		FavoriteLocation point = null;
		switch (action) {
			case MORE_INFO : {
				// A tap on a stored place reuses it; anything else is wrapped as a new favorite.
				point = uiController.coreServices.getUserLocations().findPlace(location);
				if (point == null)
					point = new FavoriteLocation(location);

				final int index = state.params.mode;
				// When the map was opened to select a point, the tap returns it to the caller and
				// the activity closes.
				if (index != -1) {
					setResult(Activity.RESULT_OK, new Intent().putExtra("result.select_point", new FavoriteLocationResult(index, point)));
					finish();
					break;
				}

				QueryBuilder queryParamsBuilder = new QueryBuilder();
				queryParamsBuilder.reference = point;

				PointListItemFactory factory = new PointListItemFactory(this);
				// An unnamed, non-place location with a label either starts a text search or, on a
				// detour whose icon was tapped, lists the route's waypoints. Everything else opens
				// as a single result.
				if (!(location.location instanceof PlaceDescriptor) && !location.isNamed() && !Formatter.isEmpty(point.label)) {
					RouteDefinition navigationContext = mapManager.navigationService.getCurrentRoute();
					if (iconicLocation == null || navigationContext == null || !isDetour(navigationContext)) {
						queryParamsBuilder.query = location.getText();
						showSearch(queryParamsBuilder.toQueryParams());
					} else {
						List<FavoriteLocation> detourPoints = new ArrayList<>();
						for (Waypoint waypoint : navigationContext.waypoints) {
							detourPoints.add(getContextService().navigationService.settings.userLocations.getOrCreate(waypoint));
						}
						List<PointListItem> items = PointListItemFactory.fromPoints(detourPoints);
						int lastDetourIndex = -1;
						FixedPointLocation coords = FixedPointLocation.fromLocation(iconicLocation.getSource().getPoint());
						// The tapped icon is matched to a waypoint by fixed point coordinates;
						// with no match the index stays -1 and nothing is highlighted.
						for (int i = 0; i < items.size(); i++) {
							if (coords.equals(FixedPointLocation.fromLocation(items.get(i).location.location.getLocation()))) {
								lastDetourIndex = i;
								break;
							}
						}

						// The route's last point is appended after the index search, with the
						// waypoint icon, so it is never the highlighted entry.
						FixedArrayCollection points = navigationContext.meta.routePoints;
						Waypoint waypoint = (Waypoint) points.items[points.items.length - 1];
						items.add(PointListItemFactory.fromPointFull(
								getContextService().navigationService.settings.userLocations.getOrCreate(waypoint),
								"", DrawableKey.forDrawable(R.drawable.waypoint), null, 0, false, null, null));
						showSearchOverlay(queryParamsBuilder.toQueryParams(), new MapSearchResults(items), null, lastDetourIndex,
								"BASE");
					}
				} else {
					openSearchResults(queryParamsBuilder.toQueryParams(),
							new MapSearchResults(PointListItemFactory
										.fromPoints(Collections.singleton(point))));
				}
			}
				break;
			case NAVIGATE : {
				final CoreService context = getContextService();
				if (context != null) {
					point = context.navigationService.settings.userLocations.getOrCreate(uiController.getSelectedWaypoint());

					// forward is true, so the countdown dialog may come up before routing.
					requestRoute(point, true);
				}
			}
				break;
			case ADD_POI : {
				CoreService context = getContextService();
				if (context != null) {
					point = context.navigationService.settings.userLocations.getOrCreate(uiController.getSelectedWaypoint());
					onAddNewPoi(point);
				}
			}
				break;
			default :
				break;
		}
		return true;
	}

	private void requestRoute(FavoriteLocation point, boolean isForward) {
		MultiRouteSettings settings = new MultiRouteSettings(this);
		// The countdown dialog shows only when the preference allows it and the request is
		// forward. Otherwise the default settings apply at once, and an unbound or finishing
		// activity does nothing.
		if (getPreferences().getBoolean(RegistryKeys.ROUTE_SETTING_DIALOG_ALLOW) && isForward) {
			CoreService service = getContextService();
			if (service == null || isFinishing()) {
				return;
			}
			RouteSettingsCountdownDialog.newInstance(
					service.navigationService.getRemoteData().storage.getRouteTypes(),
					settings, getString(R.string.waypoint_to) + ": " + point.getName())
					.show(getSupportFragmentManager(), "dialog");
		} else {
			onRouteSettingsForward(settings);
		}
	}

	@Override
	protected void onActivityResultPostService(int requestCode, int resultCode, Intent data) {
		switch(requestCode) {
			// The route settings screen returns its settings, and they are applied as if chosen in
			// the countdown dialog.
			case 1793: {
				if (resultCode == Activity.RESULT_OK) {
					onRouteSettingsForward(RouteSettingsPreferenceActivity.getResult(data));
				}
				break;
			}
			case 2561: {
				if (resultCode == Activity.RESULT_OK) {
					String action = data.getAction();
					// Car parks go to the delivery helper. A manoeuvre or stop turns tracking off
					// and shows that point at a fixed scale, and the state keeps both so a
					// recreation restores them.
					if ("action.nearby_car_parks".equals(action)) {
						RouteDescriptionAndTurnsActivity.deliverNearbyCarParks(data, this);
					} else if("action.maneuver".equals(action)
							|| "action.pto_stop".equals(action)) {
						Waypoint location = RouteDescriptionAndTurnsActivity.getWaypointFromIntent(data);
						uiController.mapController.setMode(false);
						uiController.showWaypoint(location);
						showToast(R.string.location_tracking_off);
						// The fourth entry of MapScales.scaleValues.
						state.zoom = MapScales.scaleValues[3];
						state.tracking = false;
						uiController.setZoom(state.zoom);
					}
				}

				break;
			}
			case 2563: {
				// After a successful registration check, the current request is rerouted only when
				// no route is loaded.
				if (resultCode == Activity.RESULT_OK && mapManager.navigationService.getCurrentRoute() == null) {
					mapManager.rerouteTo(mapManager.getCurrentRoute(), null);
				}
				break;
			}
			default : {
				// Unlisted codes go to the brightness handler first, and to the superclass only if
				// that handler declines them.
				if (!getPermissionsController().handleBrightnessRequest(requestCode)) {
					super.onActivityResultPostService(requestCode, resultCode, data);
				}
				break;
			}
		}
	}

	@Override
	public final FragmentActivity getHostActivity() {
		return this;
	}

	@Override
	public final boolean supportsBinderType(ModelBinder.BinderType type) {
		boolean result;
		// MAP and MESSAGE binders are always supported; TRIP only in route modes or ALTERNATIVES;
		// everything else is refused.
		switch (type) {
			case MAP :
			case MESSAGE :
				result = true;
				break;
			case TRIP :
				result = viewMode.isRoute() 
						|| (viewMode == MapViewMode.ALTERNATIVES);
				break;
			default :
				result = false;
		}
		return result;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		BaseLightManager.sendEvent(this);
	}

	@Override
	public final void onDismissed(boolean shouldFinish) {
		if (shouldFinish) {
			forceClose();
		}
	}

	@Override
	public final void onDistanceChosen(Float distance) {
		// null, passed by onActiveWaypointChosen, reroutes with no distance limit given.
		mapManager.rerouteFromCurrent(distance);
		BaseLightManager.sendPermanentOn(this, 2);
	}

	@Override
	public final void onActiveWaypointChosen() {
		onDistanceChosen(null);

		uiController.setWaypointMode(true);
	}

	@Override
	public final void onNextWaypointChosen() {
		uiController.skipWaypoint();
		uiController.setWaypointMode(false);
	}

	@Override
	public final void onRouteAlternativeChosen(RouteToken alternative, RouteAlternativesInfo alternatives) {
		if (uiController != null) {
			// Alternatives are cleared before the switch back to ROUTE; the container is then
			// shown and the chosen alternative drawn.
			mapManager.navigationService.setAlternatives((RouteAlternatives) null);
			switchMode(MapViewMode.ROUTE);
			findViewById(R.id.map_overlay_container).setVisibility(View.VISIBLE);
			uiController.showAlternative(alternative, alternatives,
					RouteUpdateType.ALTERNATIVE_COUCH_MODE);
		}
	}

	@Override
	public final void onAlternativeSelected(RouteToken alternative) {
		if (uiController != null) {
			uiController.mapController.applyStop(alternative);
		}
	}

	@Override
	public final void onMapData(RouteToken alternative) {
		new StringBuilder("RouteTapSwitcher --> klikniecie trasy alternatyw nr: ").append(alternative);
		// Relies on the overlay being the alternatives fragment; a map tap is handled like a
		// button press on the overlay.
		AlternativesOverlay alternatives = (AlternativesOverlay) ((AlternativesFragment) overlayFragment)
				.getActivity().findViewById(R.id.alternatives_overlay);
		alternatives.onAlternativeClick(
				AlternativesClickMode.BUTTON, alternative);
	}

	@Override
	public final void onAlternativesReady(RouteAlternativesInfo alternatives, RouteToken preferred) {
		// The preferred alternative is taken at once, as if the user had chosen it.
		onRouteAlternativeChosen(preferred, alternatives);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		showMenu();
		return false;
	}

	@Override
	public final void onPan(float previousScale, float currentScale) {
		// A larger current scale is reported as pinch zoom out; 2.0 to 3.5 is zoom out, and 3.5 to
		// 2.0 is zoom in.
		new EventHitBuilder(getApplication()).withCategory(trackerCategory())
				.withAction(currentScale > previousScale
						? Action.PINCH_ZOOM_OUT
						: Action.PINCH_ZOOM_IN)
				.withLabelText(
						Formatter.formatDistance((double) currentScale, getResources()))
				.send();
	}

	@Override
	public final void onStop2() {
		tapTime = System.currentTimeMillis();
		// Sends a light event at most once per 5000 ms; taps at 0, 3000 and 6000 ms send events at
		// 0 and 6000 only.
		if ((lastTapTime != null && tapTime - lastTapTime > 5000L)
				|| lastTapTime == null) {
			BaseLightManager.sendEvent(this);
			this.lastTapTime = tapTime;
		}
	}

	@Override
	public final void onRouteUpdate(RouteUpdateType status) {
		DialogFragment dialogFragment = (DialogFragment) getSupportFragmentManager().findFragmentByTag("waypoint_switch_dialog");
		// The waypoint switch dialog closes on route updates other than the current or new route,
		// only while resumed, allowing state loss.
		if (status != RouteUpdateType.STATUS_CURRENT_ROUTE
				&& status != RouteUpdateType.STATUS_NEW_ROUTE && dialogFragment != null && getResumed()) {
			dialogFragment.dismissAllowingStateLoss();
		}
	}

	@Override
	public final void onIconSelected(DrawableSource icon) {
		if (viewMode.isSearch()) {
			MapSearchFragment overlay = (MapSearchFragment) overlayFragment;
			Waypoint location = icon != null
					? icon.getSource().getRecord()
					: null;
			// The index of the result whose waypoint equals the icon's record. A null icon or no
			// match gives -1.
			int index = -1, i = 0;
			for (PointListItem item : overlay.results.results) {
				if (item.location.location.equals(location)) {
					index = i;
					break;
				}
				i++;
			}
			overlay.selectPage(index, true, true);
		}
	}

	/**
	 * At the destination the arrival panel comes up over the map: the map's overlays close, as on
	 * a user action. The panel's Finish closes the app (onParkingCleared).
	 */
	@Override
	public final void onMapShown() {
		onUserAction();
	}

	@Override
	public final void onParkingNavigate() {
		final ContextService service = getContextService();
		// The payment dialog needs the service for its data and is not shown while finishing.
		if (service != null) {
			if (!isFinishing()) {
				ParkingPaymentDialog.newInstance(ParkingPaymentDataFactory.create(service)).show(
						getSupportFragmentManager(), "dialog");
			}
		}
	}

	@Override
	public final void onParkingCleared() {
		forceClose();
	}

	@Override
	public final void onParkingLocationSaved(SaveParkingLocationType type) {
		if (!isFinishing()) {
			SaveParkingLocationDialog.newInstance(type)
				.show(getSupportFragmentManager(), "save_parking_location_dialog");
		}
	}

	@Override
	public final void saveParkingLocation(String name, String note, SaveParkingLocationType type) {
		CoreService service = getContextService();
		if (service != null) {
			service.parkingLocationManager.saveParkingLocation(name, note, type);
			// A save at the destination closes the screen, and a save from the menu only confirms
			// with a toast. Nothing is saved while unbound.
			switch (type) {
				case ON_DESTINATION_REACHED :
					finish();
					break;
				case MAP_MENU :
					showToast(R.string.parking_location_saved_toast);
					break;
				default :
					break;
			}
		}
	}

	@Override
	public final void setDaytime(boolean daytime) {
		RemoteIndependentLog.Tags tags = RemoteIndependentLog.Tags.UI;
		Object[] args = {daytime};
		// The helper exists only after configureMode has run once; earlier calls are dropped.
		if (preferenceHelper != null) {
			preferenceHelper.setDaytime(daytime);
		}
	}

	@Override
	public final void setReference(FavoriteLocation request) {
		if (uiController != null) {
			uiController.showLocation(request);
		}
	}

	@Override
	public final boolean onRouteSettingsCancelled(FavoriteLocation reference) {
		return uiController != null && uiController.showLocation(reference);
	}

	@Override
	public final void onSearchClosed() {
		if (uiController != null) {
			uiController.clearSelection();
		}
	}

	@Override
	public final void setSearchMode(boolean focused) {
		if (uiController != null) {
			uiController.mapController.setSuspended(focused);
		}
	}

	@Override
	public final MapSearchContext getSearchContext() {
		// Selection mode wins over favorites. Mode 3 gives SELECTION; mode -1 with
		// "extra.favorites" and the button text gives ADD_POINT, and without the text FAVORITES.
		boolean selectMode = state.params.mode != -1;
		if (selectMode) {
			return MapSearchContext.SELECTION;
		}
		final Intent intent = getIntent();
		boolean favorites = intent.getBooleanExtra("extra.favorites", false);
		if (favorites) {
			return intent.hasExtra("extra.favorites.buton.text")
					? MapSearchContext.ADD_POINT
					: MapSearchContext.FAVORITES;
		}
		return MapSearchContext.DEFAULT;
	}

	@Override
	public View findViewById(int id) {
		// The overlay fragment's view is searched before the activity's, so every lookup here,
		// including those in configureMode, prefers views inside the fragment.
		final View fragmentView = overlayFragment != null
				? overlayFragment.getView()
				: null;
		View found = fragmentView != null
				? fragmentView.findViewById(id)
				: null;
		if (found == null) {
			found = super.findViewById(id);
		}
		return found;
	}

	private void pushMode(MapViewMode mode, String contextName) {
		state.mapMode = mode.name();

		final int containerId = R.id.map_overlay_container;
		// The container stays invisible until configureMode shows it again.
		findViewById(containerId).setVisibility(View.INVISIBLE);
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		// Pops the named entry and everything above it before the new fragment is added under the
		// same name, so pushing "PARKING" twice leaves a single "PARKING" entry.
		manager.popBackStack(contextName, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		overlayFragment = (BaseMapFragment) Fragment.instantiate(
				this, MapActions.fragmentClassFor(mode).getName(), null);
		if (overlayFragment instanceof MapSearchFragment) {
			overlayFragment.setArguments(fragmentArguments);
		}
		transaction
			.replace(containerId, overlayFragment, "map_overlay_fragment")
			.addToBackStack(contextName)
			.commit();
		// Runs the transaction now so overlayFragment is attached before configureMode uses it.
		manager.executePendingTransactions();
	}

	@Override
	public final void onAddToRoute(FavoriteLocation location, boolean forward) {
		// Kept so that onRouteSettingsForward routes to this location instead of the map
		// selection.
		state.selectedLocation = location;
		requestRoute(location, forward);
	}

	@Override
	public final void onShowDirection(FavoriteLocation newRequest) {
		if (newRequest != null) {
			getContextService().addRecent(newRequest);

			// The state is rebuilt for MAP mode around the new location, keeping the zoom, the
			// selection mode and the earlier selected location. The override makes configureMode
			// treat it as a target direction request.
			FavoriteLocation oldReference = state.selectedLocation;

			MapViewParamsBuilder paramsBuilder = new MapViewParamsBuilder();
			paramsBuilder.zoom = state.zoom;
			paramsBuilder.location = newRequest.location;
			paramsBuilder.mode = state.params.mode;
			MapViewParams params = paramsBuilder.build();
			final MapViewMode mode = MapViewMode.MAP;
			state = new MapViewState(params, isNavigationRequested(mode),
					mode.name());
			state.actionOverride = "com.welrira.ui.activity.map.ACTION_TARGET_DIRECTION";
			state.selectedLocation = oldReference;

			forceMode(mode);
		}
	}

	@Override
	public final void onSelected(FavoriteLocation location) {
		// The caller receives the selection mode index together with the location.
		setResult(Activity.RESULT_OK, new Intent().putExtra("result.select_point",
				new FavoriteLocationResult(state.params.mode, location)));
		finish();
	}

	@Override
	public final void onShowDetails(FavoriteLocation location, PointsDetailsManager.PointsInfo info) {
		startActivity(FormActivity.createIntent(
				MapViewActivity.this, R.string.report_poi_mistaken, FormUI.FormType.POI.name()).putExtra("extra.location",
				DataChunkParcelable.fromBuilder(
						location)).putExtra("extra.details", info));
	}

	@Override
	public final void onAddNewPoi(FavoriteLocation point) {
		startActivity(FormActivity.createIntent(
				MapViewActivity.this, R.string.add_poi_form_title, FormUI.FormType.POI.name()).putExtra("extra.location",
				DataChunkParcelable.fromBuilder(
						point)).putExtra("extra.new.poi", true));
	}

	@Override
	public final void onPointAdded(FavoriteLocation location) {
		setResult(Activity.RESULT_OK, new Intent().putExtra("result.select_point",
				DataChunkParcelable.fromBuilder(location)));
		finish();
	}

	@Override
	public final void onWaypointPicked(Integer index, FavoriteLocation location) {
		final CoreService service = getContextService();
		service.addRecent(location);

		MapManager mapManager = service.mapManager;
		RouteRequest request = mapManager.getCurrentRoute();
		String action;
		if (request != null) {
			// The new point goes into a copy of the current route's points.
			PointArray points = request.routePoints;
			List<Waypoint> newList = new ArrayList<Waypoint>(
					points.size() + 1);
			newList.addAll(points);
			Waypoint location1 = location.location;
			if (index != null) {
				int firstIndex = request.userLocationIndex != null
						? request.userLocationIndex
						: 1;
				// The position is index minus the current waypoint index plus the first user
				// index, 1 when unset: index 3 with current waypoint 1 gives 3 - 1 + 1 = 3.
				newList.add(index - (mapManager.getRoute() != null ? mapManager.getRoute().currentWaypointIndex : 0) + firstIndex,
						location1);
			} else {
				// Without an index the point is inserted just before the last point, so the
				// destination stays last.
				newList.add(newList.size() - 1, location1);
			}
			RouteBuilder routeBuilder = new RouteBuilder(request);
			request = routeBuilder.setPoints(new PointArray(
					newList)).build();
			// An indexed insert reroutes at once and enters route mode; an unindexed one opens the
			// planner to edit the route.
			if (index != null) {
				RouteBuilder routeBuilder2 = new RouteBuilder(request, (byte) 0);
				mapManager.rerouteTo(routeBuilder2.build(), null);

				startRouteMode();
				return;
			}
			action = "action.edit.route";
		} else {
			// With no route, a new single-point request is built from the stored route types and
			// handed to the planner.
			action = "action.plan.route";
			final PointArray points = new PointArray(
					new Waypoint[]{ location.location });
			MultiRouteSettings settings = new MultiRouteSettings(this);
			request = PlannerModel.createRouteRequest(points,
					service.navigationService.getRemoteData().storage.getRouteTypes(), settings).build();
		}
		TripPlannerActivity.start(this, request, action, null);
	}

	@Override
	protected final void showMessage(String message) {
		overlayFragment.onMessage(message);
	}

	@Override
	protected final void showLocationDetails(FavoriteLocation location) {
		overlayFragment.onObjectReceived(location);
	}

	@Override
	protected final void refreshOverlay() {
		overlayFragment.reset();
	}

	@Override
	public final void onNavigationEvent(RouteAlternatives alternatives) {
		switchMode(MapViewMode.ALTERNATIVES);
	}

	@Override
	public final void onRouteSettingsForward(MultiRouteSettings settings) {
		final CoreService service = getContextService();
		if (service != null) {
			FavoriteLocation location = state.selectedLocation;
			// Falls back to the map's selected waypoint when onAddToRoute stored no location.
			location = location != null
					? location
					: service.navigationService.settings.userLocations.getOrCreate(uiController.getSelectedWaypoint());
			RouteSettingsPreviewActivity.applyRouteSettings(service, location, settings);

			startRouteMode();
		}
	}

	private void startRouteMode() {
		// routeDownloadScheduled is cleared and the action overridden, so the forced ROUTE
		// configure cancels old jobs and starts a fresh download through tryStartNavigation.
		uiController.resetRouteView();
		state.selectedLocation = null;
		state.routeDownloadScheduled = false;
		state.actionOverride = "com.welrira.ui.activity.map.ACTION_DOWNLOAD_AND_NAVIGATE";
		forceMode(MapViewMode.ROUTE);
	}

	@Override
	public final void onRouteSettingsCancelled() {
		state.selectedLocation = null;
	}

	@Override
	public final void onUserAction() {
		RemoteIndependentLog.Tags tags = RemoteIndependentLog.Tags.UI;
		if (uiController != null) {
			uiController.hideOverlay();
		}
	}

	/**
	 * Opening the search closes the map's overlays, as any other user action does.
	 */
	@Override
	public final void onSearchOpened() {
		onUserAction();
	}

	@Override
	public final void onParkingClick(final NearbyCarParks nearbyCarParks, int selectedIndex) {
		// Works like CarParksClickListener, but the query has no reference set and the chosen car
		// park is highlighted.
		final QueryBuilder queryParamsBuilder = new QueryBuilder();
		if (uiController != null) {
			pendingSearchRequest = null;
			showSearchOverlay(queryParamsBuilder.toQueryParams(),
					new MapSearchResults(Collections.unmodifiableList(nearbyCarParks.carParks)), nearbyCarParks.request,
					selectedIndex, "PARKING");
		} else {
			pendingSearchRequest = new PendingMapSearchRequest(queryParamsBuilder.toQueryParams(),
					new MapSearchResults(Collections.unmodifiableList(nearbyCarParks.carParks)), nearbyCarParks.request,
					selectedIndex, "PARKING");
		}
	}

	@Override
	public final void onParkingDismissed() {
		finish();
	}

	@Override
	public final void onContactChosen(String address) {
		this.sendSms(address);
	}

	/**
	 * The route was reached by a detour around a traffic jam: it was planned with a restricted
	 * distance.
	 */
	private static boolean isDetour(RouteDefinition route) {
		return route.meta != null && route.meta.restrictedDistance != null;
	}

	@Override
	public final void onDismissRequested() {
		// The managed dialogs close themselves; the map keeps its state.
		BaseLightManager.sendEvent(this);
	}

	/**
	 * Points can be picked only while the map was opened to select one.
	 */
	@Override
	public final boolean isSelectable(FavoriteLocation point) {
		return point != null && state.params.mode != -1;
	}

	/**
	 * The search shortcuts cover the map menu, so an open menu is closed when they show.
	 */
	@Override
	public final void onShortcutsToggled(boolean visible) {
		if (visible && menuModel != null && menuModel.hasContent()) {
			hideMenuPanel();
			menuModel.clear();
		}
	}

	/**
	 * fromBoolean maps true to CHOOSE_CONTACT and false to SEND_SMS.
	 */
	enum SMSSendingMode {
		SEND_SMS, CHOOSE_CONTACT, NONE;

		public static SMSSendingMode fromBoolean(Boolean choose) {
			return choose
					? SMSSendingMode.CHOOSE_CONTACT
					: SMSSendingMode.SEND_SMS;
		}
	}

	/**
	 * A failed tryStartNavigation posts this task again, so retries repeat every 7 seconds until a
	 * start succeeds or retryDone is set.
	 */
	private final class GpsRetryTask implements Runnable {

		/**
		 * Flipped on each failed attempt while bound, to alternate the two GPS hints.
		 */
		boolean hintToggle;
		boolean retryDone;

		final Handler handler = new Handler(Looper.getMainLooper());

		@Override
		public final void run() {
			// On success the download is marked as scheduled in the state, so a recreation resumes
			// the job instead of restarting it.
			if (!retryDone && MapViewActivity.this.tryStartNavigation()) {
				MapViewActivity.this.state.routeDownloadScheduled = true;
				retryDone = true;
			}
		}
	}
}

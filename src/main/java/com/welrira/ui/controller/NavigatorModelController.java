/*
 * Navigation-screen controller built on AbstractMapController. The constructor hands the shared
 * models and services to the superclass together with a fixed default menu, and keeps the
 * dependencies it needs later. initialize then creates a route data helper and a fixed list of
 * model binders, each wired to the main handler, this controller and its models, and stores the
 * list read-only for getModelBinders. createListener decides, from the given parent view, how the
 * download indicator reacts to work states.
 */
package com.welrira.ui.controller;

import android.content.Context;
import android.content.res.Resources;
import android.text.format.DateFormat;
import android.view.View;

import com.welrira.Orange.R;
import com.welrira.audio.VoiceGuidance;
import com.welrira.j.contracts.DataSupplier;
import com.welrira.light.BaseLightManager;
import com.welrira.lifecycle.callbacks.ActiveStateToggle;
import com.welrira.model.FavoritesService;
import com.welrira.services.core.CompactMapService;
import com.welrira.services.core.CoreServices;
import com.welrira.services.core.FilterStateService;
import com.welrira.services.location.LocationService;
import com.welrira.services.location.mock.MockDetector;
import com.welrira.services.map.MapManager;
import com.welrira.services.map.MapWorker;
import com.welrira.services.navigation.RouteNavigator;
import com.welrira.settings.DefaultSettingsStore;
import com.welrira.ui.DrawableFactory;
import com.welrira.ui.activity.map.dialogs.DialogManager;
import com.welrira.ui.activity.misc.RouteDataController;
import com.welrira.ui.activity.misc.RouteJobListener;
import com.welrira.ui.glmap.BaseMapController;
import com.welrira.ui.glmap.WorkListener;
import com.welrira.ui.location.LocationDispatcher;
import com.welrira.ui.location.tracking.RouteTracker;
import com.welrira.ui.model.AlternativesBinder;
import com.welrira.ui.model.AssistantBinder;
import com.welrira.ui.model.ButtonsVisibilityBinder;
import com.welrira.ui.model.CompassBinder;
import com.welrira.ui.model.CompassModel;
import com.welrira.ui.model.DownloadPercentBinder;
import com.welrira.ui.model.ErrorMessageBinder;
import com.welrira.ui.model.ErrorMessageModel;
import com.welrira.ui.model.HudBinder;
import com.welrira.ui.model.InfoBarBinder;
import com.welrira.ui.model.MapButtonsBinder;
import com.welrira.ui.model.MapInfoBinder;
import com.welrira.ui.model.MapMenuBinder;
import com.welrira.ui.model.MapMenuModel;
import com.welrira.ui.model.ModelBinder;
import com.welrira.ui.model.NearbyCarParksBinder;
import com.welrira.ui.model.SelectedPointModel;
import com.welrira.ui.model.NightModeModel;
import com.welrira.ui.model.OdometerModelBinder;
import com.welrira.ui.model.ParkingBinder;
import com.welrira.ui.model.RouteAlertBinder;
import com.welrira.ui.model.SoundButtonController;
import com.welrira.ui.model.SpeedLimitBinder;
import com.welrira.ui.model.TrackingButtonController;
import com.welrira.ui.model.TrafficLegendBinder;
import com.welrira.ui.model.TurnPanelBinder;
import com.welrira.ui.model.VisibilityModel;
import com.welrira.ui.model.WarningConfirmationBinder;
import com.welrira.ui.model.WaypointSwitchBinder;
import com.welrira.ui.model.WorkIndicatorProxy;
import com.welrira.ui.model.ZoomBinder;
import com.welrira.ui.model.autozoom.CameraSettingsModel;
import com.welrira.ui.navigator.listeners.MapNavigatorView;
import com.welrira.ui.navigator.listeners.NavigatorListener;
import com.welrira.ui.options.MenuButton;
import com.welrira.ui.routeupdates.RouteUpdateListener;
import com.welrira.ui.utils.jobdialogs.JobExecutor;
import com.welrira.ui.view.CustomImageView;
import com.welrira.utils.WeakMapAtlasListenerProxy;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;

public final class NavigatorModelController extends AbstractMapController {

    /**
     * Created and registered as a route listener on the map manager in initialize; null until
     * then.
     */
    private RouteJobListener activityHelper;
    /**
     * Read-only collection filled by initialize; getModelBinders returns null before that call.
     */
    private Collection<ModelBinder<?>> binders;

    private final Context context;
    private final DefaultSettingsStore settings;
    /**
     * The same CoreServices passed to the superclass, kept here for the remote data, favorites and
     * category filter lookups in initialize.
     */
    private final CoreServices coreServices2;
    private final DrawableFactory uiConfig;
    /**
     * The same MapManager given to the superclass; initialize registers the route helper on it and
     * reads its mapModel for the download binder.
     */
    private final MapManager mapManager2;
    /**
     * A single DialogManager shared by the alternatives binder and the route-alert binder.
     */
    private final DialogManager dialogs;
    private final Resources resources;
    /**
     * Not passed to the superclass; only the route-alert binder receives it.
     */
    private final BaseLightManager lightController;
    private final VoiceGuidance audioPlayer;
    /**
     * Handed to the superclass and again to the RouteDataController in initialize.
     */
    private final JobExecutor drawableCache;

    public NavigatorModelController(final JobExecutor drawableCache, Context context, Resources resources, DefaultSettingsStore settings,
                                    CoreServices coreServices, DrawableFactory uiConfig, DataSupplier dataProvider,
                                    RouteNavigator navigator, MapManager mapManager, MapWorker mapWorker,
                                    RouteUpdateListener routeUpdateListener, WorkIndicatorProxy workIndicator,
                                    BaseMapController baseController, CameraSettingsModel cameraSettings,
                                    ErrorMessageModel errorModel, NightModeModel nightMode,
                                    CompassModel compassModel, SelectedPointModel navigationModel, RouteState routeState,
                                    RouteTracker routeTracker, LocationDispatcher locationDispatcher, VisibilityModel visibilityModel,
                                    TouchAutoHider touchAutoHider, NavigatorListener navigatorListener, MapNavigatorView navigatorView,
                                    WeakMapAtlasListenerProxy atlasListenerProxy, MockDetector mockDetector, LocationService locationService, VoiceGuidance audioPlayer, BaseLightManager lightController, NavigationLocationTracker locationTracker, ActiveStateToggle activeStateToggle) {
        // createDefaultMenu is static because arguments to super(...) cannot use the instance that
        // is still under construction.
        super(drawableCache, context, dataProvider, navigator, mapManager, mapWorker,
                routeUpdateListener, workIndicator,
                baseController, createDefaultMenu(), cameraSettings, errorModel,
                nightMode, compassModel, navigationModel, routeState, routeTracker,
                locationDispatcher, visibilityModel, touchAutoHider, navigatorListener,
                navigatorView, atlasListenerProxy, mockDetector, locationService, coreServices,
                audioPlayer, locationTracker, activeStateToggle);
        this.drawableCache = drawableCache;
        this.context = context;
        this.resources = resources;
        this.settings = settings;
        this.coreServices2 = coreServices;
        this.uiConfig = uiConfig;
        this.mapManager2 = mapManager;
        this.audioPlayer = audioPlayer;
        this.lightController = lightController;
        // Created here rather than injected, so each controller owns its own dialog manager.
        this.dialogs = new DialogManager();
    }

    /**
     * Returns a new model holding a new six-button EnumSet on each call.
     */
    public static MapMenuModel createDefaultMenu() {
        return new MapMenuModel(EnumSet.of(MenuButton.SHOW_MANOEUVRES, MenuButton.AVOID_TRAFFIC_JAM,
                MenuButton.SWITCH_WAYPOINT, MenuButton.REROUTE,
                MenuButton.SEARCH,
                MenuButton.SEND_ARRIVAL_SMS));
    }

    @Override
    public final void initialize() {
        // Superclass setup runs first; the binders below read inherited fields such as mainHandler
        // and alertModel.
        super.initialize();

        // Each initialize call creates a new RouteDataController and adds it as another route
        // listener.
        this.activityHelper = new RouteDataController(this.drawableCache, this.mapManager2, this.alertModel);
        this.mapManager2.addRouteListener(this.activityHelper);

        // The service handles are fetched once here and shared by the binders that need them.
        final CoreServices services = coreServices2;
        CompactMapService remoteData = services.getRemoteData();
        FavoritesService favorites = services.getUserLocations();
        FilterStateService filterPrefs = services.getCategoryFilter();

        Collection<ModelBinder<?>> binders = new ArrayList<ModelBinder<?>>();

        // Every binder takes the main handler and this controller as its first arguments;
        // getModelBinders yields the binders in the order they are added here.
        binders.add(new HudBinder(this.mainHandler, this, this.mapModel, this.uiConfig, resources));
        binders.add(new ZoomBinder(this.mainHandler, this, this.mapDisplayModel));
        binders.add(new TrackingButtonController(this.mainHandler, this, this.sharedModel, this.mapAtlasHolder));
        binders.add(new SoundButtonController(this.mainHandler, this,new NightModeModel(context),audioPlayer, this));
        binders.add(new CompassBinder(this.mainHandler, this, this.mapModeModel));
        // MapInfoBinder takes the most collaborators: the location model, display config, map
        // holder, resources, category filter, favorites, remote data and map controller, with this
        // controller filling two further arguments.
        binders.add(new MapInfoBinder(this.mainHandler, this, this.locationModel, this.uiConfig, this.mapAtlasHolder, resources, filterPrefs, favorites, this, remoteData, this.mapController));
        binders.add(new WarningConfirmationBinder(this.mainHandler, this, this.navigationState.radarModel, this, coreServices2));
        binders.add(new SpeedLimitBinder(this.mainHandler, this, this.routeSummaryModel, this.uiConfig));
        // The 24-hour clock flag is read once here and passed as a fixed boolean.
        binders.add(new OdometerModelBinder(this.mainHandler, this, this.pointHistory, resources, DateFormat.is24HourFormat(context)));
        binders.add(new TurnPanelBinder(this.mainHandler, this, this.routeInfoState, this.uiConfig, resources));
        binders.add(new DownloadPercentBinder(this.mainHandler, this, mapManager2.mapModel));
        // The map binder comes from createMapBinder instead of being constructed inline.
        binders.add(this.createMapBinder());
        binders.add(new TrafficLegendBinder(mainHandler, this, warningModel));
        binders.add(new AssistantBinder(this.mainHandler, this, this.zoomModel, this.routeStore));
        // The menu binder is the only binder given the settings store and the route timer.
        binders.add(new MapMenuBinder(this.mainHandler, this, trafficModel, this.uiConfig, this.routeStore, this.mapAtlasHolder, this, this, this.routeTimer, this.settings));
        // The alternatives and route-alert binders share the dialogs manager and the initialized
        // value; the route-alert binder also receives alternativesState.
        binders.add(new AlternativesBinder(mainHandler, this, alternativesState, remoteData, dialogs, initialized));
        binders.add(new RouteAlertBinder(mainHandler, this, routeInfo, remoteData, lightController, dialogs, initialized, alternativesState));
        binders.add(new WaypointSwitchBinder(mainHandler, this, handlingState, favorites));
        binders.add(new ErrorMessageBinder(this.mainHandler, this, errorHandler, mapAtlasHolder));
        binders.add(new InfoBarBinder(this.mainHandler, this, this.navigatorModels, uiConfig, this));
        binders.add(new NearbyCarParksBinder(this.mainHandler, this, this.routeModel));
        binders.add(new MapButtonsBinder(this.mainHandler, this, this.viewStateModel, this.routeInfoProvider));
        binders.add(new ButtonsVisibilityBinder(this.mainHandler, this, routeDataModel));
        binders.add(new ParkingBinder(this.mainHandler, this, this.alertModel));

        // Wrapped so that callers of getModelBinders cannot add or remove binders.
        this.binders = Collections.unmodifiableCollection(binders);
    }

    @Override
    public final WorkListener createListener(View parent, CustomImageView.LayoutChangeListener layoutChangeListener) {
        // The cast requires download_indicator, when present, to be a CustomImageView; otherwise
        // it throws ClassCastException.
        final CustomImageView progress = (CustomImageView)parent.findViewById(R.id.download_indicator);

        final WorkListener result;
        // With no indicator in this layout, work states are ignored.
        if (progress == null) {
            result = new EmptyWorkStateListener();
        } else {
            // With a layout listener, the indicator only reports layout changes. It is set
            // INVISIBLE, which keeps its space in the layout, and work states are ignored.
            if (layoutChangeListener != null) {
                progress.setLayoutChangeListener(layoutChangeListener);
                progress.setVisibility(View.INVISIBLE);
                result = new EmptyWorkStateListener();
            } else {
                // Otherwise the indicator blinks and changes level with each work state.
                result = new BlinkingWorkStateListener(progress, parent.getContext());
            }
        }
        return result;
    }

    @Override
    protected final Iterable<ModelBinder<?>> getModelBinders() {
        // The binder collection built by initialize, or null if initialize has not run.
        return this.binders;
    }
}

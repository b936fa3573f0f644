/*
 * Builds a NavigatorModelController from thirty-two injected dependencies. They cover job
 * execution, settings, map loading and drawing, location and route tracking, UI models, audio
 * guidance and lighting. create passes the providers to a private constructor, which only stores
 * them. Nothing is resolved until get() asks each provider for its value, in the exact order of
 * the controller's constructor parameters. Several of these dependencies are themselves produced
 * by sibling factories in this package. Examples are the MapWorker and the ErrorMessageModel.
 */
package com.welrira.services;

import android.content.Context;
import android.content.res.Resources;

import com.welrira.audio.VoiceGuidance;
import com.welrira.lifecycle.callbacks.ActiveStateToggle;
import com.welrira.light.BaseLightManager;
import com.welrira.services.core.CoreServices;
import com.welrira.services.location.LocationService;
import com.welrira.services.location.mock.MockDetector;
import com.welrira.services.map.MapManager;
import com.welrira.services.map.MapWorker;
import com.welrira.services.navigation.RouteNavigator;
import com.welrira.settings.DefaultSettingsStore;
import com.welrira.j.contracts.DataSupplier;
import com.welrira.ui.DrawableFactory;
import com.welrira.ui.RouteStateTracker;
import com.welrira.ui.controller.NavigationLocationTracker;
import com.welrira.ui.controller.NavigatorModelController;
import com.welrira.ui.controller.RouteState;
import com.welrira.ui.controller.TouchAutoHider;
import com.welrira.ui.glmap.BaseMapController;
import com.welrira.ui.location.LocationDispatcher;
import com.welrira.ui.location.tracking.RouteTracker;
import com.welrira.ui.model.CompassModel;
import com.welrira.ui.model.ErrorMessageModel;
import com.welrira.ui.model.SelectedPointModel;
import com.welrira.ui.model.NightModeModel;
import com.welrira.ui.model.VisibilityModel;
import com.welrira.ui.model.WorkIndicatorProxy;
import com.welrira.ui.model.autozoom.CameraSettingsModel;
import com.welrira.ui.navigator.listeners.MapNavigatorView;
import com.welrira.ui.navigator.listeners.NavigatorListener;
import com.welrira.ui.utils.jobdialogs.JobExecutor;
import com.welrira.utils.WeakMapAtlasListenerProxy;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Each call to get() returns a separate controller instance. Holding providers instead of values
 * lets every dependency be resolved lazily at that call.
 */
public final class ControllerModuleFactory implements Factory {
    private final ServiceModule module;
    /**
     * Supplies the JobExecutor, which is the first argument to NavigatorModelController.
     */
    private final Provider<JobExecutor> utilsProvider;
    private final Provider<Context> contextProvider;
    private final Provider<Resources> resourcesProvider;
    private final Provider<DefaultSettingsStore> settingsProvider;
    private final Provider<CoreServices> coreProvider;
    /**
     * Supplies the DrawableFactory, passed as the sixth constructor argument.
     */
    private final Provider<DrawableFactory> uiProvider;
    /**
     * Supplies the DataSupplier, passed seventh.
     */
    private final Provider<DataSupplier> sessionProvider;
    private final Provider<RouteNavigator> navigationProvider;
    private final Provider<MapManager> mapManagerProvider;
    private final Provider<MapWorker> mapWorkerProvider;
    /**
     * Supplies the RouteStateTracker, passed eleventh, right after the MapWorker.
     */
    private final Provider<RouteStateTracker> uiEventProvider;
    /**
     * Supplies the WorkIndicatorProxy, passed twelfth.
     */
    private final Provider<WorkIndicatorProxy> modelProvider;
    /**
     * Supplies the BaseMapController, passed thirteenth.
     */
    private final Provider<BaseMapController> uiViewProvider;
    /**
     * Supplies the CameraSettingsModel, passed fourteenth. The field name does not match its type,
     * so go by the type when rewiring.
     */
    private final Provider<CameraSettingsModel> listenerProvider;
    /**
     * Supplies the ErrorMessageModel, passed fifteenth.
     */
    private final Provider<ErrorMessageModel> routeModelProvider;
    private final Provider<NightModeModel> nightModeModelProvider;
    private final Provider<CompassModel> compassModelProvider;
    /**
     * Supplies the SelectedPointModel, passed eighteenth.
     */
    private final Provider<SelectedPointModel> stateProvider;
    /**
     * Supplies the RouteState, passed nineteenth.
     */
    private final Provider<RouteState> controllerProvider;
    private final Provider<RouteTracker> routeTrackerProvider;
    /**
     * Supplies the LocationDispatcher, passed twenty-first, after the RouteTracker.
     */
    private final Provider<LocationDispatcher> locationProvider;
    private final Provider<VisibilityModel> visibilityModelProvider;
    private final Provider<TouchAutoHider> touchAutoHiderProvider;
    private final Provider<NavigatorListener> navigatorListenerProvider;
    /**
     * Supplies the MapNavigatorView, passed twenty-fifth, directly after the NavigatorListener.
     */
    private final Provider<MapNavigatorView> navigatorProvider;
    private final Provider<WeakMapAtlasListenerProxy> atlasListenerProxyProvider;
    private final Provider<MockDetector> mockDetectorProvider;
    private final Provider<LocationService> locationServiceProvider;
    private final Provider<VoiceGuidance> audioProvider;
    private final Provider<BaseLightManager> lightProvider;
    private final Provider<NavigationLocationTracker> locationTrackerProvider;
    /**
     * Supplies the ActiveStateToggle, passed last as the thirty-second argument.
     */
    private final Provider<ActiveStateToggle> codecProvider;

    @Override
    public final Object get() {
        // Java evaluates these provider calls left to right, so dependencies are resolved in the
        // listed order, starting with utilsProvider and ending with codecProvider. Any exception
        // from a provider stops construction before later providers are called. The order must
        // match the controller's parameter list position by position. For example,
        // listenerProvider is fourteenth here and must stay fourteenth there. The null check
        // cannot fail on a fresh object, so failures surface only as exceptions from providers or
        // the constructor.
        return Preconditions.checkNotNull((new NavigatorModelController(this.utilsProvider.get(), this.contextProvider.get(), this.resourcesProvider.get(), this.settingsProvider.get(), this.coreProvider.get(), this.uiProvider.get(), this.sessionProvider.get(), this.navigationProvider.get(), this.mapManagerProvider.get(), this.mapWorkerProvider.get(), this.uiEventProvider.get(), this.modelProvider.get(), this.uiViewProvider.get(), this.listenerProvider.get(), this.routeModelProvider.get(), this.nightModeModelProvider.get(), this.compassModelProvider.get(), this.stateProvider.get(), this.controllerProvider.get(), this.routeTrackerProvider.get(), this.locationProvider.get(), this.visibilityModelProvider.get(), this.touchAutoHiderProvider.get(), this.navigatorListenerProvider.get(), this.navigatorProvider.get(), this.atlasListenerProxyProvider.get(), this.mockDetectorProvider.get(), this.locationServiceProvider.get(), this.audioProvider.get(), this.lightProvider.get(), this.locationTrackerProvider.get(), this.codecProvider.get())), "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Stores all thirty-three arguments without calling any provider, so building the factory has
     * no side effects on the dependencies. The parameter order is the same as in create and in the
     * argument list of get().
     */
    private ControllerModuleFactory(ServiceModule module, Provider<JobExecutor> utilsProvider, Provider<Context> contextProvider, Provider<Resources> resourcesProvider, Provider<DefaultSettingsStore> settingsProvider, Provider<CoreServices> coreProvider, Provider<DrawableFactory> uiProvider, Provider<DataSupplier> sessionProvider, Provider<RouteNavigator> navigationProvider, Provider<MapManager> mapManagerProvider, Provider<MapWorker> mapWorkerProvider, Provider<RouteStateTracker> uiEventProvider, Provider<WorkIndicatorProxy> modelProvider, Provider<BaseMapController> uiViewProvider, Provider<CameraSettingsModel> listenerProvider, Provider<ErrorMessageModel> routeModelProvider, Provider<NightModeModel> nightModeModelProvider, Provider<CompassModel> compassModelProvider, Provider<SelectedPointModel> stateProvider, Provider<RouteState> controllerProvider, Provider<RouteTracker> routeTrackerProvider, Provider<LocationDispatcher> locationProvider, Provider<VisibilityModel> visibilityModelProvider, Provider<TouchAutoHider> touchAutoHiderProvider, Provider<NavigatorListener> navigatorListenerProvider, Provider<MapNavigatorView> navigatorProvider, Provider<WeakMapAtlasListenerProxy> atlasListenerProxyProvider, Provider<MockDetector> mockDetectorProvider, Provider<LocationService> locationServiceProvider, Provider<VoiceGuidance> audioProvider, Provider<BaseLightManager> lightProvider, Provider<NavigationLocationTracker> locationTrackerProvider, Provider<ActiveStateToggle> codecProvider) {
        this.module = module;
        this.utilsProvider = utilsProvider;
        this.contextProvider = contextProvider;
        this.resourcesProvider = resourcesProvider;
        this.settingsProvider = settingsProvider;
        this.coreProvider = coreProvider;
        this.uiProvider = uiProvider;
        this.sessionProvider = sessionProvider;
        this.navigationProvider = navigationProvider;
        this.mapManagerProvider = mapManagerProvider;
        this.mapWorkerProvider = mapWorkerProvider;
        this.uiEventProvider = uiEventProvider;
        this.modelProvider = modelProvider;
        this.uiViewProvider = uiViewProvider;
        this.listenerProvider = listenerProvider;
        this.routeModelProvider = routeModelProvider;
        this.nightModeModelProvider = nightModeModelProvider;
        this.compassModelProvider = compassModelProvider;
        this.stateProvider = stateProvider;
        this.controllerProvider = controllerProvider;
        this.routeTrackerProvider = routeTrackerProvider;
        this.locationProvider = locationProvider;
        this.visibilityModelProvider = visibilityModelProvider;
        this.touchAutoHiderProvider = touchAutoHiderProvider;
        this.navigatorListenerProvider = navigatorListenerProvider;
        this.navigatorProvider = navigatorProvider;
        this.atlasListenerProxyProvider = atlasListenerProxyProvider;
        this.mockDetectorProvider = mockDetectorProvider;
        this.locationServiceProvider = locationServiceProvider;
        this.audioProvider = audioProvider;
        this.lightProvider = lightProvider;
        this.locationTrackerProvider = locationTrackerProvider;
        this.codecProvider = codecProvider;
    }

    /**
     * Passes its arguments through unchanged and in the same order. Adding or removing a
     * dependency therefore means editing this signature, the private constructor, the field list
     * and the call in get() together, keeping the positions aligned.
     */
    public static ControllerModuleFactory create(ServiceModule module, Provider<JobExecutor> utilsProvider, Provider<Context> contextProvider, Provider<Resources> resourcesProvider, Provider<DefaultSettingsStore> settingsProvider, Provider<CoreServices> coreProvider, Provider<DrawableFactory> uiProvider, Provider<DataSupplier> sessionProvider, Provider<RouteNavigator> navigationProvider, Provider<MapManager> mapManagerProvider, Provider<MapWorker> mapWorkerProvider, Provider<RouteStateTracker> uiEventProvider, Provider<WorkIndicatorProxy> modelProvider, Provider<BaseMapController> uiViewProvider, Provider<CameraSettingsModel> listenerProvider, Provider<ErrorMessageModel> routeModelProvider, Provider<NightModeModel> nightModeModelProvider, Provider<CompassModel> compassModelProvider, Provider<SelectedPointModel> stateProvider, Provider<RouteState> controllerProvider, Provider<RouteTracker> routeTrackerProvider, Provider<LocationDispatcher> locationProvider, Provider<VisibilityModel> visibilityModelProvider, Provider<TouchAutoHider> touchAutoHiderProvider, Provider<NavigatorListener> navigatorListenerProvider, Provider<MapNavigatorView> navigatorProvider, Provider<WeakMapAtlasListenerProxy> atlasListenerProxyProvider, Provider<MockDetector> mockDetectorProvider, Provider<LocationService> locationServiceProvider, Provider<VoiceGuidance> audioProvider, Provider<BaseLightManager> lightProvider, Provider<NavigationLocationTracker> locationTrackerProvider, Provider<ActiveStateToggle> codecProvider) {
        return new ControllerModuleFactory(module, utilsProvider, contextProvider, resourcesProvider, settingsProvider, coreProvider, uiProvider, sessionProvider, navigationProvider, mapManagerProvider, mapWorkerProvider, uiEventProvider, modelProvider, uiViewProvider, listenerProvider, routeModelProvider, nightModeModelProvider, compassModelProvider, stateProvider, controllerProvider, routeTrackerProvider, locationProvider, visibilityModelProvider, touchAutoHiderProvider, navigatorListenerProvider, navigatorProvider, atlasListenerProxyProvider, mockDetectorProvider, locationServiceProvider, audioProvider, lightProvider, locationTrackerProvider, codecProvider);
    }
}

/*
 * Fills the dependency fields of a CoreService from a fixed set of javax.inject providers, as a
 * Dagger MembersInjector. The constructor only stores the 34 providers, and nothing is obtained
 * from them until injectMembers runs. injectMembers then calls get() on each provider and writes
 * the result straight into the matching CoreService field. The public static setters write the
 * same fields one at a time, so code can assign a single dependency without building the injector.
 * CoreService sits in this package and its fields are written directly from here, so those fields
 * must stay visible within the package.
 */
package com.welrira.services.core;

import com.welrira.audio.VoiceGuidance;
import com.welrira.light.BaseLightManager;
import com.welrira.legacy.LegacyMigration;
import com.welrira.prefs.CryptoFactory;
import com.welrira.services.location.LocationService;
import com.welrira.services.location.mock.MockDetector;
import com.welrira.services.navigation.RouteNavigator;
import com.welrira.services.remote.ConnectionHost;
import com.welrira.services.remote.ServerCallbacks;
import com.welrira.services.remote.ServerConnectionManager;
import com.welrira.services.useractivity.ActivityTracker;
import com.welrira.services.useractivity.GpsBasedActivityRecognizer;
import com.welrira.services.useractivity.callback.UpdateCallback;
import com.welrira.j.contracts.DataSupplier;
import com.welrira.configchange.ListenerRegistry;
import com.welrira.settings.DefaultSettingsStore;
import com.welrira.settings.PersistentSettingsStore;
import com.welrira.services.core.providers.NamesProvider;
import com.welrira.ui.DrawableFactory;
import com.welrira.ui.controller.AbstractMapController;
import com.welrira.ui.measure.Callback;
import com.welrira.ui.measure.Measurable;
import com.welrira.ui.utils.jobdialogs.JobExecutor;
import com.welrira.services.map.MapManager;
import com.welrira.services.map.MapWorker;
import com.welrira.utils.connectivity.WiFiStatus;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Implements the raw MembersInjector type, so injectMembers accepts any Object and relies on a
 * cast to CoreService.
 */
public final class CoreMembersInjector implements MembersInjector {
  /**
   * The provider field and parameter names do not follow their types. To see which CoreService
   * field a provider fills, match it by its declared type or follow its use in injectMembers, not
   * by its name.
   */
  private Provider<ServiceFactory> sessionTracker;
  private Provider<NearbyCarParksRequester> dataLoader;
  private Provider<RegistrationStore> trafficLoader;
  private Provider<SettingsManager> settingsManager;
  private Provider<RoamingListener> alarmWatcher;
  private Provider<VoiceGuidance> audioHandler;
  private Provider<BaseLightManager> lightManager;
  private Provider<MockDetector> activityRecorder;
  private Provider<LegacyMigration> legacyTracker;
  private Provider<Measurable> uiController;
  private Provider<ServerCallbacks> remoteAlarm;
  private Provider<CustomFeatures> pushRegistrar;
  private Provider<ActivityTracker> activityBackend;
  private Provider<LocationService> batteryMonitor;
  private Provider<PersistentSettingsStore> settingsRecord;
  private Provider<DefaultSettingsStore> settingsRegistry;
  private Provider<ClientInfoProvider> locationProvider;
  private Provider<CryptoFactory> networkMonitor;
  private Provider<MapWorker> mapWorker;
  private Provider<DrawableFactory> displayController;
  private Provider<MapManager> mapManager;
  private Provider<RouteNavigator> routeNavigator;
  private Provider<ServerConnectionManager> remoteMonitor;
  private Provider<ListenerRegistry> activityCounter;
  private Provider<DataSupplier> sensorMonitor;
  private Provider<UpdateCallback> activityRecordStore;
  private Provider<JobExecutor> viewUtils;
  private Provider<WiFiStatus> tilesCache;
  private Provider<NavigationService> syncTask;
  private Provider<NamesProvider> cacheManager;
  private Provider<GpsBasedActivityRecognizer> activityRecognizer;
  private Provider<Callback> dialogPresenter;
  private Provider<ConnectionHost> remoteClient;
  private Provider<AbstractMapController> uiDialogController;

  /**
   * Stores each provider as given without calling it. A null provider therefore goes unnoticed
   * here and only fails with a NullPointerException when injectMembers reaches it.
   */
  public CoreMembersInjector(
      Provider<ServiceFactory> sessionTracker,
      Provider<NearbyCarParksRequester> dataLoader,
      Provider<RegistrationStore> trafficLoader,
      Provider<SettingsManager> settingsManager,
      Provider<RoamingListener> alarmWatcher,
      Provider<VoiceGuidance> audioHandler,
      Provider<BaseLightManager> lightManager,
      Provider<MockDetector> activityRecorder,
      Provider<LegacyMigration> legacyTracker,
      Provider<Measurable> uiController,
      Provider<ServerCallbacks> remoteAlarm,
      Provider<CustomFeatures> pushRegistrar,
      Provider<ActivityTracker> activityBackend,
      Provider<LocationService> batteryMonitor,
      Provider<PersistentSettingsStore> settingsRecord,
      Provider<DefaultSettingsStore> settingsRegistry,
      Provider<ClientInfoProvider> locationProvider,
      Provider<CryptoFactory> networkMonitor,
      Provider<MapWorker> mapWorker,
      Provider<DrawableFactory> displayController,
      Provider<MapManager> mapManager,
      Provider<RouteNavigator> routeNavigator,
      Provider<ServerConnectionManager> remoteMonitor,
      Provider<ListenerRegistry> activityCounter,
      Provider<DataSupplier> sensorMonitor,
      Provider<UpdateCallback> activityRecordStore,
      Provider<JobExecutor> viewUtils,
      Provider<WiFiStatus> tilesCache,
      Provider<NavigationService> syncTask,
      Provider<NamesProvider> cacheManager,
      Provider<GpsBasedActivityRecognizer> activityRecognizer,
      Provider<Callback> dialogPresenter,
      Provider<ConnectionHost> remoteClient,
      Provider<AbstractMapController> uiDialogController) {
    // Plain assignments only. The fields are not final, but nothing in this class reassigns them
    // after construction.
    this.sessionTracker = sessionTracker;
    this.dataLoader = dataLoader;
    this.trafficLoader = trafficLoader;
    this.settingsManager = settingsManager;
    this.alarmWatcher = alarmWatcher;
    this.audioHandler = audioHandler;
    this.lightManager = lightManager;
    this.activityRecorder = activityRecorder;
    this.legacyTracker = legacyTracker;
    this.uiController = uiController;
    this.remoteAlarm = remoteAlarm;
    this.pushRegistrar = pushRegistrar;
    this.activityBackend = activityBackend;
    this.batteryMonitor = batteryMonitor;
    this.settingsRecord = settingsRecord;
    this.settingsRegistry = settingsRegistry;
    this.locationProvider = locationProvider;
    this.networkMonitor = networkMonitor;
    this.mapWorker = mapWorker;
    this.displayController = displayController;
    this.mapManager = mapManager;
    this.routeNavigator = routeNavigator;
    this.remoteMonitor = remoteMonitor;
    this.activityCounter = activityCounter;
    this.sensorMonitor = sensorMonitor;
    this.activityRecordStore = activityRecordStore;
    this.viewUtils = viewUtils;
    this.tilesCache = tilesCache;
    this.syncTask = syncTask;
    this.cacheManager = cacheManager;
    this.activityRecognizer = activityRecognizer;
    this.dialogPresenter = dialogPresenter;
    this.remoteClient = remoteClient;
    this.uiDialogController = uiDialogController;
  }

  @Override
  public void injectMembers(Object object) {
    // The cast throws ClassCastException for anything that is not a CoreService, before any field
    // is written.
    CoreService instance = (CoreService) object;
    // Each provider's get() is called once per injectMembers call, in the order below. If one
    // throws, the fields assigned before it keep their new values and the ones after it keep
    // whatever they held. Whether two injections share instances depends on each provider's
    // binding, not on this method.
    instance.mockDetector = activityRecorder.get();
    // The ClientInfoProvider lands in coreRuntime, the field that setCoreKeeper also writes.
    instance.coreRuntime = locationProvider.get();
    instance.serviceFactory = sessionTracker.get();
    instance.roamingListener = alarmWatcher.get();
    instance.namesProvider = cacheManager.get();
    instance.dataSupplier = sensorMonitor.get();
    instance.settingsManager = settingsManager.get();
    instance.settingsStore = settingsRegistry.get();
    instance.mapWorker = mapWorker.get();
    // nearbyCarParksRequester is filled from the dataLoader provider; setRouting writes the same
    // field.
    instance.nearbyCarParksRequester = dataLoader.get();
    instance.registrationStore = trafficLoader.get();
    instance.cryptoFactory = networkMonitor.get();
    instance.locationService = batteryMonitor.get();
    instance.routeNavigator = routeNavigator.get();
    instance.mapManager = mapManager.get();
    instance.drawableFactory = displayController.get();
    instance.navigationService = syncTask.get();
    instance.measureCallback = dialogPresenter.get();
    instance.wifiStatus = tilesCache.get();
    instance.mapController = uiDialogController.get();
    instance.voiceGuidance = audioHandler.get();
    instance.jobExecutor = viewUtils.get();
    instance.serverCallbacks = remoteAlarm.get();
    instance.serverConnectionManager = remoteMonitor.get();
    // The CustomFeatures instance is stored in coreServices, the field that setCoreTimer writes.
    instance.coreServices = pushRegistrar.get();
    instance.persistentSettingsStore = settingsRecord.get();
    instance.lightManager = lightManager.get();
    instance.connectionHost = remoteClient.get();
    instance.legacyMigration = legacyTracker.get();
    instance.listenerRegistry = activityCounter.get();
    instance.measurable = uiController.get();
    instance.updateCallback = activityRecordStore.get();
    instance.activityTracker = activityBackend.get();
    instance.gpsActivityRecognizer = activityRecognizer.get();
  }

  /**
   * Each static setter performs one of the assignments made in injectMembers, with no null check.
   * Calling one after injection replaces the injected value for that field only.
   */
  public static void setMockDetector(CoreService instance, MockDetector activityRecorder) {
    instance.mockDetector = activityRecorder;
  }

  /**
   * Writes coreRuntime, the field injectMembers fills from the locationProvider provider.
   */
  public static void setCoreKeeper(CoreService instance, ClientInfoProvider locationProvider) {
    instance.coreRuntime = locationProvider;
  }

  /**
   * Writes serviceFactory, the same field injectMembers fills from sessionTracker.
   */
  public static void setServiceCore(CoreService instance, ServiceFactory sessionTracker) {
    instance.serviceFactory = sessionTracker;
  }

  public static void setRoamingListener(CoreService instance, RoamingListener alarmWatcher) {
    instance.roamingListener = alarmWatcher;
  }

  public static void setNamesProvider(CoreService instance, NamesProvider cacheManager) {
    instance.namesProvider = cacheManager;
  }

  public static void setDataSupplier(CoreService instance, DataSupplier sensorMonitor) {
    instance.dataSupplier = sensorMonitor;
  }

  public static void setSettingsManager(CoreService instance, SettingsManager settingsManager) {
    instance.settingsManager = settingsManager;
  }

  /**
   * Targets the settingsStore field. The PersistentSettingsStore has its own field and setter
   * further down.
   */
  public static void setDefaultSettingsStore(CoreService instance,
      DefaultSettingsStore settingsRegistry) {
    instance.settingsStore = settingsRegistry;
  }

  public static void setMapWorker(CoreService instance, MapWorker mapWorker) {
    instance.mapWorker = mapWorker;
  }

  /**
   * Writes nearbyCarParksRequester, the field injectMembers fills from the dataLoader provider.
   */
  public static void setRouting(CoreService instance, NearbyCarParksRequester dataLoader) {
    instance.nearbyCarParksRequester = dataLoader;
  }

  public static void setRegistrationStore(CoreService instance, RegistrationStore trafficLoader) {
    instance.registrationStore = trafficLoader;
  }

  public static void setCryptoFactory(CoreService instance, CryptoFactory networkMonitor) {
    instance.cryptoFactory = networkMonitor;
  }

  /**
   * Writes locationService, which injectMembers fills from batteryMonitor.
   */
  public static void setLocationService(CoreService instance, LocationService batteryMonitor) {
    instance.locationService = batteryMonitor;
  }

  public static void setRouteNavigator(CoreService instance, RouteNavigator routeNavigator) {
    instance.routeNavigator = routeNavigator;
  }

  public static void setMapManager(CoreService instance, MapManager mapManager) {
    instance.mapManager = mapManager;
  }

  public static void setDrawableFactory(CoreService instance,
      DrawableFactory displayController) {
    instance.drawableFactory = displayController;
  }

  public static void setNavigationService(CoreService instance, NavigationService syncTask) {
    instance.navigationService = syncTask;
  }

  /**
   * Writes measureCallback, filled in injectMembers from dialogPresenter.
   */
  public static void setMeasureCallback(CoreService instance, Callback dialogPresenter) {
    instance.measureCallback = dialogPresenter;
  }

  public static void setWiFiStatus(CoreService instance, WiFiStatus tilesCache) {
    instance.wifiStatus = tilesCache;
  }

  /**
   * Writes coreServices, the field injectMembers fills from pushRegistrar.
   */
  public static void setCoreTimer(CoreService instance, CustomFeatures pushRegistrar) {
    instance.coreServices = pushRegistrar;
  }

  /**
   * Writes mapController, which injectMembers fills from uiDialogController.
   */
  public static void setMapController(CoreService instance,
      AbstractMapController uiDialogController) {
    instance.mapController = uiDialogController;
  }

  public static void setVoiceGuidance(CoreService instance, VoiceGuidance audioHandler) {
    instance.voiceGuidance = audioHandler;
  }

  public static void setJobExecutor(CoreService instance, JobExecutor viewUtils) {
    instance.jobExecutor = viewUtils;
  }

  public static void setServerCallbacks(CoreService instance, ServerCallbacks remoteAlarm) {
    instance.serverCallbacks = remoteAlarm;
  }

  public static void setServerConnectionManager(CoreService instance,
      ServerConnectionManager remoteMonitor) {
    instance.serverConnectionManager = remoteMonitor;
  }

  public static void setPersistentSettingsStore(CoreService instance,
      PersistentSettingsStore settingsRecord) {
    instance.persistentSettingsStore = settingsRecord;
  }

  public static void setLightManager(CoreService instance, BaseLightManager lightManager) {
    instance.lightManager = lightManager;
  }

  public static void setConnectionHost(CoreService instance, ConnectionHost remoteClient) {
    instance.connectionHost = remoteClient;
  }

  /**
   * Writes legacyMigration, filled in injectMembers from legacyTracker.
   */
  public static void setLegacy(CoreService instance, LegacyMigration legacyTracker) {
    instance.legacyMigration = legacyTracker;
  }

  /**
   * Writes listenerRegistry, filled in injectMembers from activityCounter.
   */
  public static void setListenerRegistry(CoreService instance, ListenerRegistry activityCounter) {
    instance.listenerRegistry = activityCounter;
  }

  public static void setMeasurable(CoreService instance, Measurable uiController) {
    instance.measurable = uiController;
  }

  public static void setUpdateCallback(CoreService instance,
      UpdateCallback activityRecordStore) {
    instance.updateCallback = activityRecordStore;
  }

  public static void setActivityTracker(CoreService instance,
      ActivityTracker activityBackend) {
    instance.activityTracker = activityBackend;
  }

  public static void setActivityRecognizer(CoreService instance,
      GpsBasedActivityRecognizer activityRecognizer) {
    // Writes gpsActivityRecognizer, the last field injectMembers assigns.
    instance.gpsActivityRecognizer = activityRecognizer;
  }
}

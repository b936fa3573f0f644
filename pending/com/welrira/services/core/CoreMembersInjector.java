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
 * Copies every provider's instance into the matching CoreService field. Each get is called once
 * per injection, so the scope of each provider decides whether instances are shared.
 */
public final class CoreMembersInjector implements MembersInjector {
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
  private Provider<PopupItem> pushRegistrar;
  private Provider<ActivityTracker> activityBackend;
  private Provider<LocationService> batteryMonitor;
  private Provider<PersistentSettingsStore> settingsRecord;
  private Provider<DefaultSettingsStore> settingsRegistry;
  private Provider<LocationProvider> locationProvider;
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

  @Override
  public void injectMembers(Object object) {
    // Fails with ClassCastException for anything other than a CoreService.
    CoreService instance = (CoreService) object;
    // Any unset provider field causes a NullPointerException here, before later fields are
    // assigned.
    instance.activityRecorder = activityRecorder.get();
    instance.locationProvider = locationProvider.get();
    instance.sessionTracker = sessionTracker.get();
    instance.alarmWatcher = alarmWatcher.get();
    instance.cacheManager = cacheManager.get();
    instance.sensorMonitor = sensorMonitor.get();
    instance.settingsManager = settingsManager.get();
    instance.settingsRegistry = settingsRegistry.get();
    instance.mapWorker = mapWorker.get();
    instance.dataLoader = dataLoader.get();
    instance.trafficLoader = trafficLoader.get();
    instance.networkMonitor = networkMonitor.get();
    instance.batteryMonitor = batteryMonitor.get();
    instance.routeNavigator = routeNavigator.get();
    instance.mapManager = mapManager.get();
    instance.displayController = displayController.get();
    instance.syncTask = syncTask.get();
    instance.dialogPresenter = dialogPresenter.get();
    instance.tilesCache = tilesCache.get();
    instance.uiDialogController = uiDialogController.get();
    instance.audioHandler = audioHandler.get();
    instance.viewUtils = viewUtils.get();
    instance.remoteAlarm = remoteAlarm.get();
    instance.remoteMonitor = remoteMonitor.get();
    instance.pushRegistrar = pushRegistrar.get();
    instance.settingsRecord = settingsRecord.get();
    instance.lightManager = lightManager.get();
    instance.remoteClient = remoteClient.get();
    instance.legacyTracker = legacyTracker.get();
    instance.activityCounter = activityCounter.get();
    instance.uiController = uiController.get();
    instance.activityRecordStore = activityRecordStore.get();
    instance.activityBackend = activityBackend.get();
    instance.activityRecognizer = activityRecognizer.get();
  }

  /**
   * Each static setter assigns one field directly, without a provider. This lets a single
   * dependency be injected or replaced on its own.
   */
  public static void setActivityRecorder(CoreService instance, MockDetector activityRecorder) {
    instance.activityRecorder = activityRecorder;
  }

  public static void setLocationProvider(CoreService instance, LocationProvider locationProvider) {
    instance.locationProvider = locationProvider;
  }

  public static void setSessionTracker(CoreService instance, ServiceFactory sessionTracker) {
    instance.sessionTracker = sessionTracker;
  }

  public static void setAlarmWatcher(CoreService instance, RoamingListener alarmWatcher) {
    instance.alarmWatcher = alarmWatcher;
  }

  public static void setCacheManager(CoreService instance, NamesProvider cacheManager) {
    instance.cacheManager = cacheManager;
  }

  public static void setSensorMonitor(CoreService instance, DataSupplier sensorMonitor) {
    instance.sensorMonitor = sensorMonitor;
  }

  public static void setSettingsManager(CoreService instance, SettingsManager settingsManager) {
    instance.settingsManager = settingsManager;
  }

  public static void setSettingsRegistry(CoreService instance,
      DefaultSettingsStore settingsRegistry) {
    instance.settingsRegistry = settingsRegistry;
  }

  public static void setMapWorker(CoreService instance, MapWorker mapWorker) {
    instance.mapWorker = mapWorker;
  }

  public static void setDataLoader(CoreService instance, NearbyCarParksRequester dataLoader) {
    instance.dataLoader = dataLoader;
  }

  public static void setTrafficLoader(CoreService instance, RegistrationStore trafficLoader) {
    instance.trafficLoader = trafficLoader;
  }

  public static void setNetworkMonitor(CoreService instance, CryptoFactory networkMonitor) {
    instance.networkMonitor = networkMonitor;
  }

  public static void setBatteryMonitor(CoreService instance, LocationService batteryMonitor) {
    instance.batteryMonitor = batteryMonitor;
  }

  public static void setRouteNavigator(CoreService instance, RouteNavigator routeNavigator) {
    instance.routeNavigator = routeNavigator;
  }

  public static void setMapManager(CoreService instance, MapManager mapManager) {
    instance.mapManager = mapManager;
  }

  public static void setDisplayController(CoreService instance,
      DrawableFactory displayController) {
    instance.displayController = displayController;
  }

  public static void setSyncTask(CoreService instance, NavigationService syncTask) {
    instance.syncTask = syncTask;
  }

  public static void setDialogPresenter(CoreService instance, Callback dialogPresenter) {
    instance.dialogPresenter = dialogPresenter;
  }

  public static void setTilesCache(CoreService instance, WiFiStatus tilesCache) {
    instance.tilesCache = tilesCache;
  }

  public static void setPushRegistrar(CoreService instance, PopupItem pushRegistrar) {
    instance.pushRegistrar = pushRegistrar;
  }

  public static void setUiDialogController(CoreService instance,
      AbstractMapController uiDialogController) {
    instance.uiDialogController = uiDialogController;
  }

  public static void setAudioHandler(CoreService instance, VoiceGuidance audioHandler) {
    instance.audioHandler = audioHandler;
  }

  public static void setViewUtils(CoreService instance, JobExecutor viewUtils) {
    instance.viewUtils = viewUtils;
  }

  public static void setRemoteAlarm(CoreService instance, ServerCallbacks remoteAlarm) {
    instance.remoteAlarm = remoteAlarm;
  }

  public static void setRemoteMonitor(CoreService instance,
      ServerConnectionManager remoteMonitor) {
    instance.remoteMonitor = remoteMonitor;
  }

  public static void setSettingsRecord(CoreService instance,
      PersistentSettingsStore settingsRecord) {
    instance.settingsRecord = settingsRecord;
  }

  public static void setLightManager(CoreService instance, BaseLightManager lightManager) {
    instance.lightManager = lightManager;
  }

  public static void setRemoteClient(CoreService instance, ConnectionHost remoteClient) {
    instance.remoteClient = remoteClient;
  }

  public static void setLegacyTracker(CoreService instance, LegacyMigration legacyTracker) {
    instance.legacyTracker = legacyTracker;
  }

  public static void setActivityCounter(CoreService instance, ListenerRegistry activityCounter) {
    instance.activityCounter = activityCounter;
  }

  public static void setUiController(CoreService instance, Measurable uiController) {
    instance.uiController = uiController;
  }

  public static void setActivityRecordStore(CoreService instance,
      UpdateCallback activityRecordStore) {
    instance.activityRecordStore = activityRecordStore;
  }

  public static void setActivityBackend(CoreService instance,
      ActivityTracker activityBackend) {
    instance.activityBackend = activityBackend;
  }

  public static void setActivityRecognizer(CoreService instance,
      GpsBasedActivityRecognizer activityRecognizer) {
    instance.activityRecognizer = activityRecognizer;
  }
}

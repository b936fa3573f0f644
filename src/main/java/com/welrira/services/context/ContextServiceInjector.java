/*
 * A Dagger members injector that fills the dependency fields of an already constructed
 * ContextService. The constructor only stores one Provider per dependency, and nothing is resolved
 * until injectMembers runs, calls get() on every provider and writes each result into the matching
 * service field. Several service fields have names that differ from their provider, so the mapping
 * has to be read from injectMembers rather than guessed. The static inject methods set single
 * fields the same way for callers that already hold both the instance and the dependency.
 */
package com.welrira.services.context;

import com.welrira.bluetooth.BluetoothStopReceiver;
import com.welrira.configchange.ListenerRegistry;
import com.welrira.j.contracts.DataSupplier;
import com.welrira.legacy.LegacyMigration;
import com.welrira.legacy.LegacyMigrator;
import com.welrira.light.BaseLightManager;
import com.welrira.prefs.CryptoFactory;
import com.welrira.services.core.ClientInfoProvider;
import com.welrira.services.core.NavigationService;
import com.welrira.services.core.NearbyCarParksRequester;
import com.welrira.services.core.RegistrationStore;
import com.welrira.services.core.RoamingListener;
import com.welrira.services.core.ServiceFactory;
import com.welrira.services.core.SettingsManager;
import com.welrira.services.core.CustomFeatures;
import com.welrira.services.core.providers.NamesProvider;
import com.welrira.services.location.LocationService;
import com.welrira.services.location.mock.MockDetector;
import com.welrira.services.map.MapManager;
import com.welrira.services.map.MapWorker;
import com.welrira.services.navigation.RouteNavigator;
import com.welrira.services.remote.ConnectionHost;
import com.welrira.services.remote.ServerCallbacks;
import com.welrira.services.remote.ServerConnectionManager;
import com.welrira.services.useractivity.ActivityTracker;
import com.welrira.services.useractivity.GpsBasedActivityRecognizer;
import com.welrira.services.useractivity.callback.UpdateCallback;
import com.welrira.settings.DefaultSettingsStore;
import com.welrira.settings.PersistentSettingsStore;
import com.welrira.ui.DrawableFactory;
import com.welrira.ui.controller.AbstractMapController;
import com.welrira.ui.measure.Callback;
import com.welrira.ui.measure.Measurable;
import com.welrira.ui.utils.jobdialogs.JobExecutor;
import com.welrira.audio.VoiceGuidance;
import com.welrira.utils.connectivity.WiFiStatus;

import dagger.MembersInjector;

import javax.inject.Provider;

// ContextService deps injector
public final class ContextServiceInjector implements MembersInjector {
	
	/**
	 * Providers are kept unresolved here: building the injector creates none of the dependencies,
	 * and each get() call happens only inside injectMembers. Every field is assigned once in the
	 * constructor and never reassigned afterwards.
	 */
	private Provider<ClientInfoProvider> coreRuntime;
	
	private Provider<ServiceFactory> serviceFactory;
	private Provider<RoamingListener> roamingListener;
	
	private Provider<NamesProvider> namesProvider;
	private Provider<DataSupplier> dataSupplier;
	
	private Provider<SettingsManager> settingsManager;
	private Provider<DefaultSettingsStore> settingsStore;
	private Provider<MapWorker> mapWorker;
	
	private Provider<NearbyCarParksRequester> nearbyCarParksRequester;
	private Provider<RegistrationStore> registrationStore;
	private Provider<CryptoFactory> cryptoFactory;
	
	private Provider<LocationService> locationService;
	private Provider<RouteNavigator> routeNavigator;
	
	private Provider<MapManager> mapManager;
	private Provider<DrawableFactory> drawableFactory;
	
	private Provider<NavigationService> navigationService;
	/**
	 * This provider feeds ContextService.measureCallback, not a field called callback.
	 */
	private Provider<Callback> callback;
	private Provider<WiFiStatus> wifiStatus;
	private Provider<AbstractMapController> mapController;
	private Provider<VoiceGuidance> voiceGuidance;
	private Provider<JobExecutor> jobExecutor;
	private Provider<ServerCallbacks> serverCallbacks;
	private Provider<ServerConnectionManager> serverConnectionManager;
	/**
	 * Supplies the CustomFeatures instance that ends up in ContextService.coreServices.
	 */
	private Provider<CustomFeatures> coreServices;
	private Provider<PersistentSettingsStore> persistentSettingsStore;
	private Provider<MockDetector> mockDetector;
	/**
	 * Resolved into ContextService.lightManager.
	 */
	private Provider<BaseLightManager> baseLightManager;
	private Provider<ConnectionHost> connectionHost;
	private Provider<LegacyMigration> legacyMigration;
	private Provider<ListenerRegistry> listenerRegistry;
	private Provider<Measurable> measurable;
	private Provider<UpdateCallback> updateCallback;
	private Provider<ActivityTracker> activityTracker;
	private Provider<GpsBasedActivityRecognizer> gpsActivityRecognizer;
	/**
	 * Resolved into ContextService.legacyStore, the same field injectLegacyManager writes.
	 */
	private Provider<LegacyMigrator> legacyMigrator;
	private Provider<BluetoothStopReceiver> bluetoothStopReceiver;
	/**
	 * The ContextController goes into ContextService.locationSource, and the
	 * NotificationController below goes into ContextService.contextManager, as
	 * injectContextController and injectNotificationController also do.
	 */
	private Provider<ContextController> contextController;
	private Provider<NotificationController> notificationController;
	
	/**
	 * Every parameter has its own Provider type and generics are invariant, so passing two
	 * providers in the wrong order fails to compile instead of silently swapping dependencies.
	 */
	public ContextServiceInjector(
			Provider<ClientInfoProvider> coreRuntime,
			Provider<ServiceFactory> serviceFactory,
			Provider<RoamingListener> roamingListener,
			Provider<NamesProvider> namesProvider,
			Provider<DataSupplier> dataSupplier,
			Provider<SettingsManager> settingsManager,
			Provider<DefaultSettingsStore> settingsStore,
			Provider<MapWorker> mapWorker,
			Provider<NearbyCarParksRequester> nearbyCarParksRequester,
			Provider<RegistrationStore> registrationStore,
			Provider<CryptoFactory> cryptoFactory,
			Provider<LocationService> locationService,
			Provider<RouteNavigator> routeNavigator,
			Provider<MapManager> mapManager,
			Provider<DrawableFactory> drawableFactory,
			Provider<NavigationService> navigationService,
			Provider<Callback> callback,
			Provider<WiFiStatus> wifiStatus,
			Provider<AbstractMapController> mapController,
			Provider<VoiceGuidance> voiceGuidance,
			Provider<JobExecutor> jobExecutor,
			Provider<ServerCallbacks> serverCallbacks,
			Provider<ServerConnectionManager> serverConnectionManager,
			Provider<CustomFeatures> coreServices,
			Provider<PersistentSettingsStore> persistentSettingsStore,
			Provider<MockDetector> mockDetector,
			Provider<BaseLightManager> baseLightManager,
			Provider<ConnectionHost> connectionHost,
			Provider<LegacyMigration> legacyMigration,
			Provider<ListenerRegistry> listenerRegistry,
			Provider<Measurable> measurable,
			Provider<UpdateCallback> updateCallback,
			Provider<ActivityTracker> activityTracker,
			Provider<GpsBasedActivityRecognizer> gpsActivityRecognizer,
			Provider<LegacyMigrator> legacyMigrator,
			Provider<BluetoothStopReceiver> bluetoothStopReceiver,
			Provider<ContextController> contextController,
			Provider<NotificationController> notificationController) {
		// References are stored as given with no null checks, so a null provider only surfaces as
		// a NullPointerException when injectMembers calls get() on it.
		this.coreRuntime = coreRuntime;
		this.serviceFactory = serviceFactory;
		this.roamingListener = roamingListener;
		this.namesProvider = namesProvider;
		this.dataSupplier = dataSupplier;
		this.settingsManager = settingsManager;
		this.settingsStore = settingsStore;
		this.mapWorker = mapWorker;
		this.nearbyCarParksRequester = nearbyCarParksRequester;
		this.registrationStore = registrationStore;
		this.cryptoFactory = cryptoFactory;
		this.locationService = locationService;
		this.routeNavigator = routeNavigator;
		this.mapManager = mapManager;
		this.drawableFactory = drawableFactory;
		this.navigationService = navigationService;
		this.callback = callback;
		this.wifiStatus = wifiStatus;
		this.mapController = mapController;
		this.voiceGuidance = voiceGuidance;
		this.jobExecutor = jobExecutor;
		this.serverCallbacks = serverCallbacks;
		this.serverConnectionManager = serverConnectionManager;
		this.coreServices = coreServices;
		this.persistentSettingsStore = persistentSettingsStore;
		this.mockDetector = mockDetector;
		this.baseLightManager = baseLightManager;
		this.connectionHost = connectionHost;
		this.legacyMigration = legacyMigration;
		this.listenerRegistry = listenerRegistry;
		this.measurable = measurable;
		this.updateCallback = updateCallback;
		this.activityTracker = activityTracker;
		this.gpsActivityRecognizer = gpsActivityRecognizer;
		this.legacyMigrator = legacyMigrator;
		this.bluetoothStopReceiver = bluetoothStopReceiver;
		this.contextController = contextController;
		this.notificationController = notificationController;
	}
	
	/**
	 * The cast means any object that is not a ContextService fails with ClassCastException before
	 * any field is touched. Each call asks every provider again, so injecting the same service
	 * twice overwrites all of these fields with whatever the providers return the second time.
	 */
	@Override
	public final void injectMembers(Object o) {
		ContextService service = (ContextService) o;
		
		// The mock detector is resolved first, ahead of the constructor order. If any get()
		// throws, the fields assigned above it keep their new values while the ones below keep
		// their old ones.
		service.mockDetector = mockDetector.get();
		service.coreRuntime = coreRuntime.get();
		service.serviceFactory = serviceFactory.get();
		service.roamingListener = roamingListener.get();
		service.namesProvider = namesProvider.get();
		service.dataSupplier = dataSupplier.get();
		service.settingsManager = settingsManager.get();
		service.settingsStore = settingsStore.get();
		service.mapWorker = mapWorker.get();
		service.nearbyCarParksRequester = nearbyCarParksRequester.get();
		service.registrationStore = registrationStore.get();
		service.cryptoFactory = cryptoFactory.get();
		service.locationService = locationService.get();
		service.routeNavigator = routeNavigator.get();
		service.mapManager = mapManager.get();
		service.drawableFactory = drawableFactory.get();
		service.navigationService = navigationService.get();
		// The Callback provider fills measureCallback.
		service.measureCallback = callback.get();
		service.wifiStatus = wifiStatus.get();
		service.mapController = mapController.get();
		service.voiceGuidance = voiceGuidance.get();
		service.jobExecutor = jobExecutor.get();
		service.serverCallbacks = serverCallbacks.get();
		service.serverConnectionManager = serverConnectionManager.get();
		service.coreServices = coreServices.get();
		service.persistentSettingsStore = persistentSettingsStore.get();
		// The light manager provider fills lightManager rather than a field named after the
		// provider.
		service.lightManager = baseLightManager.get();
		service.connectionHost = connectionHost.get();
		service.legacyMigration = legacyMigration.get();
		service.listenerRegistry = listenerRegistry.get();
		service.measurable = measurable.get();
		service.updateCallback = updateCallback.get();
		service.activityTracker = activityTracker.get();
		service.gpsActivityRecognizer = gpsActivityRecognizer.get();
		// The migrator goes into legacyStore and the stop receiver into bluetoothReceiver.
		service.legacyStore = legacyMigrator.get();
		service.bluetoothReceiver = bluetoothStopReceiver.get();
		// The controller types are stored under locationSource and contextManager respectively.
		service.locationSource = contextController.get();
		service.contextManager = notificationController.get();
		
	}
	
	/**
	 * Writes only legacyStore and leaves every other field of the instance untouched.
	 */
	public static void injectLegacyManager(ContextService instance, LegacyMigrator legacyMigrator) {
		instance.legacyStore = legacyMigrator;
	}
	
	public static void injectBluetooth(ContextService instance, BluetoothStopReceiver bluetooth) {
		instance.bluetoothReceiver = bluetooth;
	}
	
	/**
	 * Assigns the given controller to locationSource, the same target injectMembers uses for the
	 * contextController provider.
	 */
	public static void injectContextController(ContextService instance, ContextController remoteSource) {
		instance.locationSource = remoteSource;
	}
	
	public static void injectNotificationController(ContextService instance, NotificationController notificationController) {
		instance.contextManager = notificationController;
	}
}

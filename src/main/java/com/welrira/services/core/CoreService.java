/*
 * Keeps the app's engine as a sticky Android service: onCreate registers the local action
 * receiver, and each start calls initialize. initialize runs loadCore on a worker thread (the
 * registration, the stores, the roaming listener and the navigation wiring) and posts startCore to
 * the main thread. startCore builds the handlers, the point list and the status request, calls
 * onCoreReady, and only then sets initialized and sends SERVICE_INITIALIZED. Most receiver actions
 * check initialized, because the stores and objects they touch exist only after that point.
 * onDestroy and exit undo the startup through onCoreShutdown, guarded by initialized so that it
 * runs once.
 */
package com.welrira.services.core;

import android.Manifest;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.welrira.audio.VoiceGuidance;
import com.welrira.configchange.ListenerRegistry;
import com.welrira.data.BackupOptions;
import com.welrira.datamodel.FixedPointLocation;
import com.welrira.datamodel.GeoLocation;
import com.welrira.exceptions.JobException;
import com.welrira.j.contracts.DataSupplier;
import com.welrira.jobs.CancelableJob;
import com.welrira.jobs.FavoriteLocationOperationsJob;
import com.welrira.jobs.RouteRequestJob;
import com.welrira.legacy.LegacyMigration;
import com.welrira.light.BaseLightManager;
import com.welrira.model.FavoritesService;
import com.welrira.model.stats.RouteHistoryManager;
import com.welrira.net.protocol.errors.RouteInfoResponse;
import com.welrira.net.protocol.objects.ClientConfig;
import com.welrira.net.protocol.objects.FavoriteLocation;
import com.welrira.net.protocol.objects.LocationInfo;
import com.welrira.net.protocol.objects.MessageSet;
import com.welrira.prefs.CryptoFactory;
import com.welrira.services.context.ContextController;
import com.welrira.services.core.logs.ClientEventLogger;
import com.welrira.services.core.providers.NamesProvider;
import com.welrira.services.location.LocationService;
import com.welrira.services.location.LocationSource;
import com.welrira.services.location.mock.MockDetector;
import com.welrira.services.map.MapManager;
import com.welrira.services.map.MapWorker;
import com.welrira.services.mediacache.MediaCacheManager;
import com.welrira.services.messages.NotificationMessages;
import com.welrira.services.navigation.RouteNavigator;
import com.welrira.services.remote.ConnectionHost;
import com.welrira.services.remote.ServerCallbacks;
import com.welrira.services.remote.ServerConnectionManager;
import com.welrira.services.remote.StatusCheckTask;
import com.welrira.services.routeactions.RouteActionHandler;
import com.welrira.services.useractivity.ActivityTracker;
import com.welrira.services.useractivity.GpsBasedActivityRecognizer;
import com.welrira.services.useractivity.callback.UpdateCallback;
import com.welrira.settings.DefaultSettingsStore;
import com.welrira.settings.PersistentSettingsStore;
import com.welrira.settings.RegistryKeys;
import com.welrira.settings.SettingsSynchronizer;
import com.welrira.ui.DrawableFactory;
import com.welrira.ui.controller.AbstractMapController;
import com.welrira.ui.measure.Callback;
import com.welrira.ui.measure.Measurable;
import com.welrira.ui.navigator.ParkingLocationManager;
import com.welrira.ui.utils.IPointListItem;
import com.welrira.ui.utils.PointListItemFactory;
import com.welrira.ui.utils.jobdialogs.JobExecutor;
import com.welrira.ui.utils.jobdialogs.LiveJobListener;
import com.welrira.utils.connectivity.WiFiStatus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;

import javax.inject.Inject;

/**
 * The service that holds the engine: the injected services, the stores of user data and the point
 * list. Screens bind it (ServiceBindingReceiver) and reach everything through it. The first bind
 * or start calls initialize, which loads the stores on a worker thread, finishes on the main
 * thread and then broadcasts SERVICE_INITIALIZED.
 */
public abstract class CoreService extends Service implements ServiceHost, SessionInfo {

    /** The Android API level, sent as the device's platform version. */
    public static final String SDK_VERSION = Integer.toString(Build.VERSION.SDK_INT);
    /**
     * Static initialisers run in textual order, so SDK_VERSION, PLATFORM and BUILD_NUMBER are set
     * before sessionInfo joins them as "Android/<release> (API <level>; <manufacturer> <model>;
     * <display>)".
     */
    public static final String PLATFORM = "Android/" + Build.VERSION.RELEASE;
    /** The device's build number, as its settings show it. */
    public static final String BUILD_NUMBER = Build.DISPLAY;
    /** Platform details that go with a crash report. */
    public static final String sessionInfo = PLATFORM + " (API " + SDK_VERSION + "; " + Build.MANUFACTURER + " " + Build.MODEL + "; " + BUILD_NUMBER + ")";

    /**
     * Field injection sets these public fields after construction, so nothing may read them from a
     * constructor or a field initialiser of the service itself.
     */
    @Inject
    public MockDetector mockDetector;
    @Inject
    public ClientInfoProvider coreRuntime;
    @Inject
    public ServiceFactory serviceFactory;
    @Inject
    public RoamingListener roamingListener;
    @Inject
    public NamesProvider namesProvider;
    @Inject
    public DataSupplier dataSupplier;
    @Inject
    public SettingsManager settingsManager;
    @Inject
    public DefaultSettingsStore settingsStore;
    @Inject
    public MapWorker mapWorker;
    @Inject
    public NearbyCarParksRequester nearbyCarParksRequester;
    @Inject
    public RegistrationStore registrationStore;
    @Inject
    public CryptoFactory cryptoFactory;
    @Inject
    public LocationService locationService;
    @Inject
    public RouteNavigator routeNavigator;
    @Inject
    public MapManager mapManager;
    @Inject
    public DrawableFactory drawableFactory;
    @Inject
    public NavigationService navigationService;
    @Inject
    public Callback measureCallback;
    @Inject
    public WiFiStatus wifiStatus;
    @Inject
    public AbstractMapController mapController;
    @Inject
    public VoiceGuidance voiceGuidance;
    @Inject
    public JobExecutor jobExecutor;
    /**
     * In loadCore it receives the server messages store and the job executor.
     */
    @Inject
    public ServerCallbacks serverCallbacks;
    /**
     * loadCore hands it the transfer data; onCoreReady adds the status request to its tasks and
     * turns it on, and onCoreShutdown reverses both.
     */
    @Inject
    public ServerConnectionManager serverConnectionManager;
    @Inject
    public CustomFeatures coreServices;
    @Inject
    public PersistentSettingsStore persistentSettingsStore;
    @Inject
    public BaseLightManager lightManager;
    @Inject
    public ConnectionHost connectionHost;
    @Inject
    public LegacyMigration legacyMigration;
    @Inject
    public ListenerRegistry listenerRegistry;
    @Inject
    public Measurable measurable;
    @Inject
    public UpdateCallback updateCallback;
    /**
     * Passed to the status request in startCore.
     */
    @Inject
    public ActivityTracker activityTracker;
    @Inject
    public GpsBasedActivityRecognizer gpsActivityRecognizer;

    /**
     * Bound to the main looper, so everything posted here (startCore, toasts, list refreshes) runs
     * on the UI thread whichever thread posts it.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Volatile because the startup thread and the travel-time listener read it off the main
     * thread; onCreate clears it and onDestroy sets it.
     */
    public volatile boolean destroyed;
    /**
     * Set on the main thread at the end of startCore and cleared before onCoreShutdown; volatile
     * so other threads see the change.
     */
    public volatile boolean initialized;
    /**
     * Set by initialize and cleared at the end of startCore; together with initialized it stops a
     * second bind or start from launching another startup thread.
     */
    private boolean initializing;
    /** The id of the latest start; a stop for an older one must not end the service. */
    public int latestStartId;
    public SimInfoService simInfoService;
    /** What restoreLegacyData found to restore; the launch flow reads and clears it. */
    public BackupOptions legacyDataRestore;
    /**
     * Created in startCore by the subclass, once the location source and the navigation service
     * are wired.
     */
    public RouteActionHandler routeActionHandler;
    /**
     * Created with the service, so it exists before initialization ends.
     */
    public final RoutePlanCache routePlanCache = new RoutePlanCache();
    /**
     * Null until startCore creates it; readers copy it to a local and test it for null first.
     */
    public ItemsAdapter pointList;
    public StopListener stopListener;
    /** Set once the user has dismissed the roaming warning, so it is not shown again while the service runs. */
    public boolean roaming;
    /** Set while the app closes on the user's request; until the next start the screens no longer get the service. */
    private volatile boolean stopping;
    /**
     * Built in startCore over the settings store.
     */
    public ParkingLocationManager parkingLocationManager;
    /** Whether the registration wizard the launch flow started last ended with OK. */
    public boolean wizardCompleted;
    /** The rights the user has been granted while the service runs. */
    public final IntFlagSet intFlags = new IntFlagSet();
    /** Loads the details of places and their photos for the point screens. */
    public ImageCacheLoader placeFinder;
    /** Asks the screens of the launch flow for the permissions the service needs. */
    public final PermissionChecker permissionChecker = new PermissionChecker();
    /** The periodic status request; its answers bring web-planner routes, prompts and the system status. */
    private StatusCheckTask statusCheck;

    /** Refreshes the point list when the context state (the suggested points) changes. */
    public final ContextController.StateListener serviceState = new ContextController.StateListener() {
        // The message set and the flag are ignored: any change rebuilds the whole list, and before
        // startCore there is no list to rebuild.
        @Override
        public void onStateChanged(MessageSet messageSet, boolean isLocation) {
            final ItemsAdapter list = pointList;
            if (list != null) {
                list.refresh();
            }
        }
    };

    /** Handles the actions that screens send to the service as local broadcasts. */
    private final BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Most cases act only once initialized, because before startCore the stores,
            // statusCheck and pointList they use are not set. KILL_ALL, the surroundings and job
            // queries, CANCEL_JOB and ROAMING_HANDLED need none of these and always run.
            switch (IntentAction.fromAction(intent.getAction())) {
                case KILL_ALL:
                    exit();
                    break;
                case STORE_POINT:
                    if (initialized) {
                        // Same path as addRecent: the point goes into the user locations and the
                        // list is rebuilt.
                        addRecent(new LocationIntent(intent).location);
                    }
                    break;
                case FAVORITE_LOCATION_UPDATED:
                    if (initialized) {
                        // readOperation takes the favourite operation from the intent, and the
                        // user locations store receives it through setHash.
                        settingsManager.userLocations.setHash(FavoriteLocationOperationsJob.readOperation(intent));
                    }
                    break;
                case DELETE_POINT:
                    if (initialized) {
                        deletePoint(new LocationIntent(intent).location);
                    }
                    break;
                case REQUEST_TRAVEL_TIME:
                    if (initialized) {
                        // pointList is always set when initialized is true, because startCore
                        // creates it before setting the flag.
                        pointList.requestTravelTime(new LocationIntent(intent).location);
                    }
                    break;
                case WEBTRIP_HANDLED:
                    if (initialized) {
                        // The extra carries the route's send time and whether the user turned
                        // web-planner routes off.
                        final TimestampExtra handled = new TimestampExtra(intent);
                        // The route's send time goes out with the next status request, so the
                        // server does not offer the same route again.
                        statusCheck.setTimestamp(handled.timestamp);
                        if (handled.disabled) {
                            // Turning the feature off is kept in the settings store, so it
                            // outlives the service.
                            settingsStore.putBoolean(RegistryKeys.WEBTRIP_ALLOWED, false);
                        }
                    }
                    break;
                case CLEANUP_SETTINGS:
                    if (initialized) {
                        // The flags follow the bit layout described on cleanup.
                        cleanup(new SettingsReset(intent).resetFlags);
                    }
                    break;
                case RESET_DRIVING_STATS:
                    if (initialized) {
                        settingsManager.drivingStats.stopTracking();
                    }
                    break;
                case RESET_NETWORK_TRANSFER:
                    if (initialized) {
                        settingsManager.transferData.stop();
                    }
                    break;
                case UPDATE_SOUND_SETTINGS:
                    // The screen has stored the warning distances; the voice data reads them again.
                    if (initialized) {
                        settingsManager.voiceData.clearSelection();
                    }
                    break;
                case QUERY_SURROUNDINGS_STATUS:
                    // Needs no initialization, since mapManager is injected.
                    mapManager.mapDisplay.updateProgress();
                    break;
                case QUERY_JOB_STATUS:
                    // A job that is no longer tracked has ended, and its wait dialog is told so.
                    jobExecutor.onJobCancelled(CoreService.this, new JobAction(intent).jobId);
                    break;
                case CANCEL_JOB: {
                    // A job missing from jobsById is not cancelled, but onJobCancelled is still
                    // sent, so the screen still hears that the job is over.
                    final long jobId = new JobAction(intent).jobId;
                    final CancelableJob<?> job = jobExecutor.jobsById.get(jobId);
                    if (job != null) {
                        job.cancel();
                    }
                    jobExecutor.onJobCancelled(CoreService.this, jobId);
                    break;
                }
                case ROAMING_HANDLED:
                    // Only the warning shown on its own counts; the one opened from the settings
                    // is just information.
                    if (!new SettingsOrigin(intent).fromSettings) {
                        roaming = true;
                    }
                    break;
                case POST_REGISTRATION:
                    // The new user's data is synchronised at once, and the push token goes with
                    // the new registration.
                    if (initialized) {
                        // The synchronisation runs inline on the receiver's thread, not through a
                        // schedule.
                        new JobTimerTask(jobExecutor, navigationService).run();
                        registerPushToken();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public interface StopListener {
        void onStop(int startId);
    }

    /** Handed to onCoreReady once the stores are loaded and the point list is built. */
    public static class StartupData {
        /**
         * Wall-clock milliseconds taken in startCore just before onCoreReady.
         */
        public final long startedAt;

        StartupData(long startedAt) {
            this.startedAt = startedAt;
        }
    }

    /**
     * Appends one device property to a list of name=value pairs separated by semicolons.
     */
    public static void appendParam(StringBuffer params, String name, String value) {
        // The separator goes only between pairs: appending a=1 and then b=2 to an empty buffer
        // gives "a=1;b=2".
        if (params.length() > 0) {
            params.append(';');
        }
        params.append(name).append('=').append(value);
    }

    /**
     * Formats the number in decimal and delegates, so a value of 42 for name x appends "x=42".
     */
    public static void appendParam(StringBuffer params, String name, int value) {
        appendParam(params, name, Integer.toString(value));
    }

    public static void appendParam(StringBuffer params, String name, long value) {
        appendParam(params, name, Long.toString(value));
    }

    protected abstract String getReleaseChannel();

    protected abstract String getBrandName();

    /** The build as "time:commit:number". */
    protected abstract String getBuildVersion();

    /** Runs on the startup thread, before the stores are used. */
    protected abstract BackupOptions restoreLegacyData();

    /**
     * Called once from startCore with the service's own location source.
     */
    protected abstract RouteActionHandler createRouteActionHandler(MapManager mapManager, NavigationService navigationService, JobExecutor jobExecutor, LocationSource locationSource);

    /**
     * Called from startCore after the stores are loaded; the adapter's field initialisers read
     * drawableFactory, which is injected by then.
     */
    protected abstract ItemsAdapter createPointListAdapter();

    /**
     * Called from onCoreReady and again after a registration.
     */
    protected abstract void registerPushToken();

    @Override
    public void onCreate() {
        super.onCreate();
        // Cleared here because onDestroy sets it; the receiver listens for every IntentAction from
        // creation on, even before initialization.
        destroyed = false;
        LocalBroadcastManager.getInstance(this).registerReceiver(actionReceiver, IntentAction.buildFilterForAll());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Recorded before initialize, so a stop can be compared against the newest start.
        latestStartId = startId;
        // A start after a close request brings the service back to the screens.
        stopping = false;
        initialize();
        // START_STICKY asks the system to recreate the service after it is killed; that new start
        // goes through initialize again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Set first, so the pending startCore post and the travel-time listener see the service as
        // gone.
        destroyed = true;
        LocalBroadcastManager.getInstance(this).unregisterReceiver(actionReceiver);
        // Only a service that finished startCore has anything to shut down; clearing the flag
        // first keeps the shutdown to one run.
        if (initialized) {
            initialized = false;
            onCoreShutdown();
        }
        // Drops pending posts (list refreshes, toasts, a startCore not yet run) so that none of
        // them touches the destroyed service.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Running means neither destroyed nor closing at the user's request; it does not require
     * initialization.
     */
    public boolean isRunning() {
        return !destroyed && !stopping;
    }

    public boolean isReady() {
        return initialized && !destroyed;
    }

    /**
     * Starts the engine once; later calls do nothing. The stores are read from storage on a worker
     * thread, and the rest runs on the main thread, where SERVICE_INITIALIZED is sent at the end.
     */
    public synchronized void initialize() {
        // synchronized makes the test and the setting of initializing one step, so two concurrent
        // calls start one thread; after onDestroy every call does nothing.
        if (initializing || initialized || destroyed) {
            return;
        }
        initializing = true;
        // The disk reads of loadCore run on this named thread, off the main thread.
        new Thread("CoreStartup") {
            @Override
            public void run() {
                loadCore();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // onDestroy may have run during the load; startCore is then skipped and
                        // initializing stays set, so a destroyed service never starts.
                        if (!destroyed) {
                            startCore();
                        }
                    }
                });
            }
        }.start();
    }

    /** Reads the registration and every store of user data. */
    final void loadCore() {
        // The registration is restored before any store is created.
        registrationStore.restore();
        // Assigned before the stores are built, for the launch flow to read later.
        legacyDataRestore = restoreLegacyData();
        // The roaming listener reads the SIM details (where the phone state may be read) and
        // follows the network the phone is on.
        roamingListener.telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Without READ_PHONE_STATE the roaming callback is a SimInfoCollector instead of the
        // storage from simInfoService.
        roamingListener.roamingCallback = hasPhoneStatePermission() ? simInfoService.createStorage() : new SimInfoCollector();

        final SettingsManager manager = settingsManager;
        final SettingsManager.StorageFactory storage = manager.storageFactory;
        // A new single-thread executor on the manager at every load; tasks submitted to it run one
        // at a time, in order.
        manager.executor = Executors.newSingleThreadExecutor();
        // Each store gets the manager and its own storage from the same factory, keyed by a
        // ManagerBinding constant; VoiceSampleStore also takes manager.locales, and
        // SettingsSynchronizer takes manager.registry and manager.bluetooth.
        manager.userLocations = new FavoritesService(manager, storage.createStorage(this, ManagerBinding.USER_LOCATIONS));
        manager.categoryFilter = new FilterStateService(manager, storage.createStorage(this, ManagerBinding.CATEGORY_FILTER));
        manager.serverMessages = new NotificationMessages(manager, storage.createStorage(this, ManagerBinding.SERVER_MESSAGES), this);
        manager.routeHistory = new RouteHistoryManager(manager, storage.createStorage(this, ManagerBinding.ROUTE_HISTORY));
        manager.voiceData = new VoiceSampleStore(manager, this, storage.createStorage(this, ManagerBinding.VOICE_DATA), manager.locales);
        manager.drivingStats = new DrivingStatsManager(manager, storage.createStorage(this, ManagerBinding.DRIVING_STATS));
        manager.transferData = new NetworkTransferService(manager, storage.createStorage(this, ManagerBinding.TRANSFER_DATA));
        manager.remoteData = new CompactMapService(manager, storage.createStorage(this, ManagerBinding.REMOTE_DATA));
        manager.storedRoutes = new RouteRepository(manager, storage.createStorage(this, ManagerBinding.USER_ROUTES));
        manager.mediaCache = new MediaCacheManager(manager, storage.createStorage(this, ManagerBinding.MEDIA_CACHE), this);
        manager.lightPrediction = new LightPredictionManager(manager, storage.createStorage(this, ManagerBinding.LIGHT_PREDICTION));
        manager.settings = new SettingsSynchronizer(manager.registry, manager, storage.createStorage(this, ManagerBinding.APPLICATION_SETTINGS), manager.bluetooth);
        manager.driveImage = new ConfigService(manager, storage.createStorage(this, ManagerBinding.PZU_DRIVE_IMAGE));
        // The connection counts its traffic into the transfer data, and a login hands its
        // messages to the server messages and runs its push registration on the job executor.
        serverConnectionManager.setProtocol(manager.transferData);
        serverCallbacks.onServerEvent(manager.serverMessages);
        serverCallbacks.onMessage(jobExecutor);

        // applyUserState is called only after the handler, the request queue, the session store
        // and the tracker are all assigned.
        final NavigationService navigation = navigationService;
        navigation.handler = handler;
        navigation.requestQueue = jobExecutor;
        // The session store takes the light prediction store, so it must come after the stores
        // above.
        navigation.sessionStore = PreferenceStore.create(this, settingsStore, manager.lightPrediction);
        // The tracker reads the user locations and route history built above.
        navigation.tracker = new HintsManager(this, manager.userLocations, manager.routeHistory, navigation.hintsFactory);
        navigation.applyUserState();
    }

    /** Runs on the main thread once the stores are loaded. */
    final void startCore() {
        // Settings changes reach the navigation service from now until onCoreShutdown removes it.
        settingsStore.addListener(navigationService);
        // The screen light dims less by day than at night, and the map has night colours: both
        // hear the day and night switches.
        navigationService.sessionStore.addListener(lightManager);
        // A listener hears only later switches, so the current day mode is applied by hand right
        // after the light manager registers.
        lightManager.setDaytime(navigationService.sessionStore.isDayMode());
        // Posted, not run, so the first refresh happens after startCore returns.
        handler.post(navigationService.refreshTask);
        // The map controller is the status request's session: its warnings, route and fixes.
        mapController.initialize();
        navigationService.sessionStore.addListener(mapController);
        // Same pattern as the light manager: register first, then apply the current mode.
        mapController.setDaytime(navigationService.sessionStore.isDayMode());
        // Needs mapManager, navigationService and the location source, all ready by now.
        routeActionHandler = createRouteActionHandler(mapManager, navigationService, jobExecutor, getLocationSource());
        parkingLocationManager = new ParkingLocationManager(settingsStore);
        // Uses the media cache store created in loadCore.
        placeFinder = new ImageCacheLoader(this, jobExecutor, settingsManager.mediaCache);
        // Must exist before onCoreReady, which registers its receivers and adds it to the
        // connection manager's tasks.
        statusCheck = new StatusCheckTask(mapController, ClientEventLogger.getInstance(), activityTracker, roamingListener, mockDetector);
        pointList = createPointListAdapter();
        // refresh posts the rebuild, so the list is filled on a later turn of the main thread.
        pointList.refresh();
        // onCoreReady runs before initialized is set, so an override in a subclass still sees
        // initialized as false.
        onCoreReady(new StartupData(System.currentTimeMillis()));
        // Set only once everything above exists; the receiver's initialized checks rely on this.
        initialized = true;
        // Cleared after initialized is set, so at every step at least one of the two flags blocks
        // a new startup.
        initializing = false;
        // Sent after the flags, so a screen reacting to the broadcast finds isReady true.
        IntentAction.SERVICE_INITIALIZED.send(this);
        // The first synchronisation of user data with the server.
        navigationService.scheduleTimeout();
    }

    /**
     * Starts what needs the stores: the location updates (when allowed) and the push token.
     */
    protected void onCoreReady(StartupData startupData) {
        // Location updates start only with permission; without it, onLocationPermissionGranted
        // starts them later.
        if (locationService.hasLocationPermission()) {
            locationService.start();
        }
        // telephonyManager was set in loadCore; service state changes go to the roaming listener
        // until onCoreShutdown passes LISTEN_NONE.
        if (roamingListener.telephonyManager != null) {
            roamingListener.telephonyManager.listen(roamingListener, PhoneStateListener.LISTEN_SERVICE_STATE);
        }
        // Registered on the Context, not on the local broadcast manager, so they receive system
        // broadcasts; onCoreShutdown unregisters both.
        registerReceiver(statusCheck.timeZoneReceiver, StatusCheckTask.timeZoneFilter());
        registerReceiver(statusCheck.activityReceiver, StatusCheckTask.activityFilter());
        // The connection manager runs its tasks from now on, the status request among them.
        synchronized (serverConnectionManager.tasks) {
            serverConnectionManager.tasks.add(statusCheck);
        }
        // Set only after the status request is in the list.
        serverConnectionManager.running = true;
        registerPushToken();
    }

    /**
     * Stops what onCoreReady and startCore started and lets the stores finish their writes. The
     * app's run ends here: the launch flow counts the next start (CAN_UPDATE_STARTUPS_COUNT).
     */
    protected void onCoreShutdown() {
        settingsStore.putBoolean(RegistryKeys.CAN_UPDATE_STARTUPS_COUNT, true);
        // Reverses onCoreReady: the connection manager is turned off before the status request
        // leaves its tasks.
        serverConnectionManager.running = false;
        synchronized (serverConnectionManager.tasks) {
            serverConnectionManager.tasks.remove(statusCheck);
        }
        // unregisterReceiver throws IllegalArgumentException for a receiver that was never
        // registered; callers only reach this when initialized is set, which comes after
        // onCoreReady registered both.
        unregisterReceiver(statusCheck.timeZoneReceiver);
        unregisterReceiver(statusCheck.activityReceiver);
        if (roamingListener.telephonyManager != null) {
            roamingListener.telephonyManager.listen(roamingListener, PhoneStateListener.LISTEN_NONE);
        }
        // Undoes the settings listener and any pending refresh post from startCore.
        settingsStore.removeListener(navigationService);
        handler.removeCallbacks(navigationService.refreshTask);
        mapController.release();
        // The stores shut down only after their users have been detached above.
        settingsManager.shutdown();
        cancelNotifications();
    }

    /**
     * Ends the app: the engine stops, the service stops and the process ends, so the next start is
     * a fresh one.
     */
    protected void exit() {
        // Same guard as onDestroy, so the shutdown runs once even if onDestroy follows.
        if (initialized) {
            initialized = false;
            onCoreShutdown();
        }
        stopForeground(true);
        stopSelf();
        // Killing the process right after stopSelf means onDestroy may never run, so the shutdown
        // above is what ends the engine in order.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    protected boolean hasPhoneStatePermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
    }

    protected void cancelNotifications() {
        final NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // getSystemService can return null, hence the check.
        if (manager != null) {
            manager.cancelAll();
        }
    }

    /**
     * The changed location is not used: any change rebuilds the whole list, and the null test
     * covers calls made before startCore.
     */
    public void onFavoriteLocationChanged(FavoriteLocation location) {
        final ItemsAdapter list = pointList;
        if (list != null) {
            list.refresh();
        }
    }

    public void onLocationPermissionGranted() {
        // Ignored before initialization; onCoreReady then checks the permission itself.
        if (initialized) {
            locationService.start();
        }
    }

    /**
     * Puts the location at the head of the user's recent points.
     */
    public void addRecent(FavoriteLocation location) {
        settingsManager.userLocations.add(location);
        onFavoriteLocationChanged(location);
    }

    /**
     * Takes the point off the main menu's list: out of the route history and, for a favourite,
     * out of the favourites (it stays as an unnamed point).
     */
    public void deletePoint(FavoriteLocation location) {
        settingsManager.routeHistory.removeRoute(location);
        // The label test decides whether the point is a favourite; add with a null second argument
        // is what turns it into an unnamed point.
        if (location.label != null) {
            settingsManager.userLocations.add(location, null);
        }
        onFavoriteLocationChanged(location);
    }

    /**
     * Deletes the groups of user data the flags select, the bits of the data reset dialog: 1 the
     * favourites, 2 the recent points, 4 the received points, 8 the route history, 16 the stored
     * routes, 32 the trip computer and 64 the settings. -1 selects everything.
     */
    protected void cleanup(int flags) {
        final SettingsManager manager = settingsManager;
        // Each bit is tested on its own, so flags 3 (1|2) remove both the named and the unnamed
        // points, and -1 has every bit set.
        if ((flags & 1) != 0) {
            manager.userLocations.removeNamed();
        }
        if ((flags & 2) != 0) {
            manager.userLocations.removeEmpty();
        }
        if ((flags & 4) != 0) {
            manager.userLocations.removeFlagged();
        }
        if ((flags & 8) != 0) {
            manager.routeHistory.clearHistory();
        }
        if ((flags & 16) != 0) {
            manager.storedRoutes.clearRoutes();
        }
        if ((flags & 32) != 0) {
            manager.drivingStats.stopTracking();
        }
        if ((flags & 64) != 0) {
            // Bit 64 also resets the voice data defaults once the settings are cleared.
            settingsStore.clear();
            manager.voiceData.resetDefaults();
        }
        // One rebuild for all the selected groups, with null because no single point changed.
        onFavoriteLocationChanged(null);
    }

    /**
     * Marks the app as closing on the user's request: until the next start the screens no longer
     * get the service.
     */
    public void setStopping(boolean stopping) {
        this.stopping = stopping;
    }

    /** Shows a message; it may be called from any thread. */
    public void showToast(final int messageId) {
        // Toast needs a looper thread, and posting to the main handler lets background threads
        // call this method.
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(CoreService.this, messageId, Toast.LENGTH_LONG).show();
            }
        });
    }

    public ClientConfig getClientConfig() {
        return coreRuntime.getDefaultClientInfo();
    }

    public String getBrand() {
        return getBrandName();
    }

    /** The time part of the build version. */
    public String getRevisionTime() {
        final String version = getBuildVersion();
        // For "123:abc:45" the result is "123"; a version with no colon is returned whole.
        final int end = version.indexOf(':');
        return end < 0 ? version : version.substring(0, end);
    }

    /**
     * The status request, where the screens register for web-planner routes, prompts and the
     * system status.
     */
    public StatusCheckTask getRemoteService() {
        // Null until startCore has created it.
        return statusCheck;
    }

    @Override
    public CoreServices getPrimaryModel() {
        // The same object as navigationService, under the CoreServices type.
        return navigationService;
    }

    @Override
    public LocationSource getLocationSource() {
        // locationService also serves as the location source.
        return locationService;
    }

    /**
     * The reference point of searches, the user's current location: the last fix, else the initial
     * map location.
     */
    @Override
    public GeoLocation getDataHub() {
        LocationInfo fix = locationService.getLastInfo();
        // The last location reading is preferred; before the first one, the data supplier's model
        // location is used.
        return fix != null ? fix.location : dataSupplier.getDataModel();
    }

    @Override
    public JobExecutor getViewUtils() {
        return jobExecutor;
    }

    /**
     * The list of points that the main menu shows: the favourites, then the destinations of the
     * route history. A subclass adds its own rows in populateItems and makes the row views.
     */
    public abstract class ItemsAdapter extends BaseAdapter {
        /**
         * Changed only on the main thread, because refresh rebuilds it inside a posted runnable.
         */
        protected final List<IPointListItem> items = new ArrayList<>();
        /**
         * Read when the adapter is created, so drawableFactory must already be injected by then.
         */
        protected final DrawableFactory listItemContext = drawableFactory;
        /** Tells the list views that the items changed, without building them again. */
        protected final ListRefresher listRefresher = new ListRefresher();
        /**
         * Built with the service as its context.
         */
        private final PointListItemFactory itemFactory = new PointListItemFactory(CoreService.this);
        /** The points whose travel time the user asked for; their rows show it. */
        private final Set<FixedPointLocation> travelTimePoints = new HashSet<>();
        /** Builds the list again when a travel time has been computed. */
        private final LiveJobListener<RouteInfoResponse, RouteRequestJob> travelTimeListener = new LiveJobListener<RouteInfoResponse, RouteRequestJob>() {
            @Override
            public boolean isLive() {
                // Reports false after onDestroy; until then every outcome of a travel-time job
                // triggers a rebuild.
                return !destroyed;
            }

            @Override
            public void onResult(RouteRequestJob job, RouteInfoResponse result) {
                // Result, completion and failure all rebuild the list, whatever the outcome of the
                // job.
                refresh();
            }

            @Override
            public void onSuccess(RouteRequestJob job) {
                refresh();
            }

            @Override
            public void onFailure(RouteRequestJob job, JobException exception) {
                refresh();
            }
        };

        /**
         * A single reusable runnable; posting it several times makes several notifyDataSetChanged
         * calls on the main thread.
         */
        public final class ListRefresher implements Runnable {
            public void refresh() {
                handler.post(this);
            }

            @Override
            public void run() {
                notifyDataSetChanged();
            }
        }

        /** Builds the items again from the recent points, on the main thread. */
        public void refresh() {
            // The rebuild is posted, so the items change only on the main thread, where the list
            // views read them.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The LinkedHashSet keeps the favourites first, in insertion order, and drops
                    // any history destination that is equal (by equals) to a point already added.
                    final Set<FavoriteLocation> points = new LinkedHashSet<>(settingsManager.userLocations.getAll());
                    points.addAll(settingsManager.routeHistory.listRoutes(settingsManager.userLocations));
                    // Cleared and refilled in one runnable, so the views never see a half-built
                    // list.
                    items.clear();
                    items.addAll(itemFactory.fromPointsWithDistance(points, travelTimePoints, getResources(), travelTimeListener, CoreService.this));
                    // Subclass rows go after the recent points, and notifyDataSetChanged comes
                    // last so the views see the final list.
                    populateItems();
                    notifyDataSetChanged();
                }
            });
        }

        protected abstract void populateItems();

        /** Shows the travel time to the point in its row from now on. */
        public void requestTravelTime(FavoriteLocation location) {
            // The set only grows; nothing in the adapter removes a point from it.
            travelTimePoints.add(FixedPointLocation.fromLocation(location.location.getLocation()));
            refresh();
        }

        public IPointListItem itemAt(int position) {
            return items.get(position);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions serve as ids, so ids do not stay stable across a rebuild.
            return position;
        }
    }
}

package com.welrira.services.core;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.welrira.audio.VoiceGuidance;
import com.welrira.configchange.ListenerRegistry;
import com.welrira.data.BackupOptions;
import com.welrira.j.contracts.DataSupplier;
import com.welrira.legacy.LegacyMigration;
import com.welrira.light.BaseLightManager;
import com.welrira.net.protocol.objects.FavoriteLocation;
import com.welrira.prefs.CryptoFactory;
import com.welrira.services.core.providers.NamesProvider;
import com.welrira.services.location.LocationService;
import com.welrira.services.location.LocationSource;
import com.welrira.services.location.mock.MockDetector;
import com.welrira.services.map.MapManager;
import com.welrira.services.map.MapWorker;
import com.welrira.services.navigation.RouteNavigator;
import com.welrira.services.remote.ConnectionHost;
import com.welrira.services.remote.ServerCallbacks;
import com.welrira.services.remote.ServerConnectionManager;
import com.welrira.services.routeactions.RouteActionHandler;
import com.welrira.services.useractivity.ActivityTracker;
import com.welrira.services.useractivity.GpsBasedActivityRecognizer;
import com.welrira.services.useractivity.callback.UpdateCallback;
import com.welrira.settings.DefaultSettingsStore;
import com.welrira.settings.PersistentSettingsStore;
import com.welrira.ui.DrawableFactory;
import com.welrira.ui.controller.AbstractMapController;
import com.welrira.ui.measure.Callback;
import com.welrira.ui.measure.Measurable;
import com.welrira.ui.utils.IPointListItem;
import com.welrira.ui.utils.jobdialogs.JobExecutor;
import com.welrira.utils.connectivity.WiFiStatus;

import java.util.List;

import javax.inject.Inject;

public abstract class CoreService extends Service {
    public static String SDK_VERSION;
    public static String BUILD_NUMBER;
    public static String PLATFORM;
    public static String sessionInfo;

    public static void appendParam(StringBuffer b, String k, String v) {}
    public static void appendParam(StringBuffer b, String k, int v) {}
    public static void appendParam(StringBuffer b, String k, long v) {}

    @Inject public MockDetector mockDetector;
    @Inject public ClientInfoProvider coreRuntime;
    @Inject public ServiceFactory serviceFactory;
    @Inject public RoamingListener roamingListener;
    @Inject public NamesProvider namesProvider;
    @Inject public DataSupplier dataSupplier;
    @Inject public SettingsManager settingsManager;
    @Inject public DefaultSettingsStore settingsStore;
    @Inject public MapWorker mapWorker;
    @Inject public NearbyCarParksRequester nearbyCarParksRequester;
    @Inject public RegistrationStore registrationStore;
    @Inject public CryptoFactory cryptoFactory;
    @Inject public LocationService locationService;
    @Inject public RouteNavigator routeNavigator;
    @Inject public MapManager mapManager;
    @Inject public DrawableFactory drawableFactory;
    @Inject public NavigationService navigationService;
    @Inject public Callback measureCallback;
    @Inject public WiFiStatus wifiStatus;
    @Inject public AbstractMapController mapController;
    @Inject public VoiceGuidance voiceGuidance;
    @Inject public JobExecutor jobExecutor;
    @Inject public ServerCallbacks serverCallbacks;
    @Inject public ServerConnectionManager serverConnectionManager;
    @Inject public CustomFeatures coreServices;
    @Inject public PersistentSettingsStore persistentSettingsStore;
    @Inject public BaseLightManager lightManager;
    @Inject public ConnectionHost connectionHost;
    @Inject public LegacyMigration legacyMigration;
    @Inject public ListenerRegistry listenerRegistry;
    @Inject public Measurable measurable;
    @Inject public UpdateCallback updateCallback;
    @Inject public ActivityTracker activityTracker;
    @Inject public GpsBasedActivityRecognizer gpsActivityRecognizer;

    public boolean destroyed;
    public boolean initialized;
    public int latestStartId;
    public Handler handler;
    public SimInfoService simInfoService;
    public BackupOptions legacyDataRestore;
    public RouteActionHandler routeActionHandler;
    public ItemsAdapter pointList;

    public void initialize() {}
    public boolean isRunning() { return true; }
    public boolean isReady() { return true; }

    protected abstract String getReleaseChannel();
    protected abstract String getBrandName();
    protected abstract String getBuildVersion();
    protected BackupOptions restoreLegacyData() { return null; }
    protected abstract RouteActionHandler createRouteActionHandler(MapManager manager, NavigationService navigation, JobExecutor executor, LocationSource source);
    protected abstract ItemsAdapter createPointListAdapter();
    protected void onCoreReady(StartupData data) {}
    protected void onCoreShutdown() {}
    protected void exit() {}
    public void onFavoriteLocationChanged(FavoriteLocation location) {}
    protected boolean hasPhoneStatePermission() { return false; }
    protected void cancelNotifications() {}
    protected void registerPushToken() {}

    public static class StartupData {}

    public abstract class ItemsAdapter extends android.widget.BaseAdapter {
        protected List<IPointListItem> items;
        protected DrawableFactory listItemContext;
        public IPointListItem itemAt(int i) { return items.get(i); }
        protected abstract void populateItems();
        public int getCount() { return 0; }
        public Object getItem(int i) { return null; }
        public long getItemId(int i) { return i; }
    }
}

/*
 * Process-wide Android entry point. The constructor starts the client event logger,
 * attachBaseContext installs MultiDex, and onCreate builds the dependency graph and injects the
 * dispatching injectors that the three accessor methods return to dagger.android. onCreate then
 * runs startup: it detects a version change, clears one stale setting, optionally sets up
 * analytics and Facebook, and registers receivers. Analytics trackers live in the shared trackers
 * map, at most one per TrackerType, and are read back through getTracker.
 */
package com.welrira;

import android.app.Activity;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.support.multidex.MultiDex;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.welrira.Orange.R;
import com.welrira.bridge.loader.BridgeLoader;
import com.welrira.configuration.ReleaseInfo;
import com.welrira.gcm.GcmActionReceiver;
import com.welrira.logging.DebugLog;
import com.welrira.roamingprotector.light.RoamingProtectorServiceStarter;
import com.welrira.services.context.NotificationController;
import com.welrira.services.core.logs.ClientEventLogger;
import com.welrira.services.core.logs.LogCategory;
import com.welrira.services.notifications.NotificationTriggerReceiver;
import com.welrira.settings.DefaultSettingsStore;
import com.welrira.settings.PersistentRegistryKeys;
import com.welrira.settings.PersistentSettingsStore;
import com.welrira.settings.RegistryKeys;

import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.HasActivityInjector;
import dagger.android.HasBroadcastReceiverInjector;
import dagger.android.HasServiceInjector;

import java.util.HashMap;

import javax.inject.Inject;

public class Application extends android.app.Application implements HasActivityInjector, HasBroadcastReceiverInjector, HasServiceInjector {

    /**
     * Filled by component.inject(this) in onCreate and null before that; activityInjector()
     * returns it so dagger.android can inject activities.
     */
    @Inject
    DispatchingAndroidInjector<Activity> activityInjector;
    @Inject
    DispatchingAndroidInjector<Service> serviceInjector;
    @Inject
    DispatchingAndroidInjector<BroadcastReceiver> broadcastReceiverInjector;
    @Inject
    public NotificationController contextManager;

    /**
     * Each type names the XML resource its Google Analytics tracker is configured from.
     */
    public enum TrackerType {
        APP_EVENT_TRACKER(R.xml.analytics_event_tracker),
        APP_E_COMMERCE_TRACKER(R.xml.analytics_e_commerce_tracker);

        private final int resId;

        TrackerType(int resId) {
            this.resId = resId;
        }
    }

    /**
     * Empty when the analytics branch in onCreate is skipped, in which case getTracker returns
     * null for every type.
     */
    public final HashMap<TrackerType, Tracker> trackers = new HashMap<>();

    @Override
    public void onCreate() {
        super.onCreate();

        final AppComponent component = new WelriRaComponent
                .WelriRaComponentBuilder()
                .application(this)
                .build();
        // Fills the injected fields; until this runs, the three accessor methods return null.
        component.inject(this);

        // The graph's ForegroundCallbacks is registered so that it observes the lifecycle of every
        // activity.
        registerActivityLifecycleCallbacks(component.logger());

        ClientEventLogger.getInstance().log(LogCategory.SYSTEM, "Application", "Application.onCreate() @ %s", this);

        final PersistentSettingsStore registry = new PersistentSettingsStore(this);
        // Read before the put below so that the previous launch's code is compared. For example, a
        // stored 41 with 42 installed triggers the package-replaced broadcasts further down, while
        // 42 with 42 does not.
        final int oldVersionCode = registry.getInt(PersistentRegistryKeys.ON_APP_CREATED_LAST_VERSION_CODE);
        final int newVersionCode = this.getVersionCode();
        registry.putInt(PersistentRegistryKeys.ON_APP_CREATED_LAST_VERSION_CODE, newVersionCode);

        final DefaultSettingsStore preferences = new DefaultSettingsStore(this);
        // Removes the POSITION_SENDING setting on any launch where one is stored.
        if (preferences.hasValue(RegistryKeys.POSITION_SENDING)) {
            preferences.remove(RegistryKeys.POSITION_SENDING);
        }
        DebugLog.isEnabled();

        // Flavor.ORANGE.orange is true by construction, so trackers are created only when the
        // ORANGE_ANALYTICS_ENABLED setting is true.
        if (!Flavor.ORANGE.orange || new DefaultSettingsStore(this).getBoolean(RegistryKeys.ORANGE_ANALYTICS_ENABLED)) {
            for (TrackerType trackerType : TrackerType.values()) {
                if (!this.trackers.containsKey(trackerType)) {
                    final GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
                    analytics.getLogger().setLogLevel(0);
                    final Tracker tracker = analytics.newTracker(trackerType.resId);
                    tracker.enableAdvertisingIdCollection(true);
                    this.trackers.put(trackerType, tracker);
                }
            }
        }

        // init FacebookSDK only if fb_appId is available
        if (getString(R.string.fb_appId).length() > 0) {
            FacebookSdk.sdkInitialize(getApplicationContext());
            AppEventsLogger.activateApp(this, getString(R.string.fb_appId));
        }

        // Listens for power connect and disconnect only when the power_actions_receiver_enabled
        // resource is true; the receiver instance is not kept, so it cannot be unregistered later.
        if (getResources().getBoolean(R.bool.power_actions_receiver_enabled)) {
            DebugLog.isEnabled();
            final IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
            filter.addAction(Intent.ACTION_POWER_CONNECTED);
            registerReceiver(new NotificationTriggerReceiver(), filter);
        }

        // An old value of -1, which getVersionCode returns on failure and which then gets stored,
        // skips the broadcasts.
        if (oldVersionCode != -1 && oldVersionCode != newVersionCode) {
            sendPackageReplacedBroadcast(GcmActionReceiver.class);
            sendPackageReplacedBroadcast(NotificationTriggerReceiver.class);
        }

        // A failure here is printed and swallowed, so the bridge load below still runs.
        try {
            final IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(new RoamingProtectorServiceStarter(), filter);
        } catch (Exception e) {
            e.printStackTrace();
        }

        BridgeLoader.getBridge();
    }

    /**
     * Returns the tracker of the given type, or null if analytics is disabled.
     *
     * @param trackerType the Google Analytics tracker type (properties)
     */
    public final synchronized Tracker getTracker(TrackerType trackerType) {
        return this.trackers.get(trackerType);
    }

    /**
     * Returns null, not an exception, when the given application is a different Application
     * subclass.
     */
    public static Application from(android.app.Application application) {
        return application instanceof Application ? (Application) application : null;
    }

    /**
     * Runs before attachBaseContext and onCreate, so the event logger is ready for the first log
     * call in onCreate.
     */
    public Application() {
        /*
         * Initialize client event logger
         */
        ClientEventLogger.init(this, new ReleaseInfo());
    }

    @Override
    public AndroidInjector<Activity> activityInjector() {
        return activityInjector;
    }

    @Override
    public AndroidInjector<BroadcastReceiver> broadcastReceiverInjector() {
        return broadcastReceiverInjector;
    }

    @Override
    public AndroidInjector<Service> serviceInjector() {
        return serviceInjector;
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Installs the extra dex files before super runs, which is ahead of onCreate and of any
        // class loaded from them.
        MultiDex.install(base);
        super.attachBaseContext(base);
    }

    private void sendPackageReplacedBroadcast(Class<?> clazz) {
        // The explicit component means only the named receiver class in this app gets the intent;
        // the action is the package name plus a fixed suffix.
        final ComponentName receiverComponent = new ComponentName(this, clazz);
        final Intent replacedIntent = new Intent();
        replacedIntent.setAction(this.getPackageName() + ".action.WELRIRA_PACKAGE_REPLACED");
        replacedIntent.setComponent(receiverComponent);
        this.sendBroadcast(replacedIntent);
    }

    private int getVersionCode() {
        // Stays -1 if the PackageManager lookup throws; the exception is printed, not rethrown.
        int result = -1;
        try {
            result = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;
        } catch (final PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }
}

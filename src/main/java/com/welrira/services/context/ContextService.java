/*
 * Runs the app's long-lived service in the foreground and supplies this build's overrides of the
 * CoreService hooks: legacy data restore, route actions, the point list, push token registration,
 * notification cleanup and exit. onStartCommand posts the foreground notification. onCoreReady
 * then sets up position-loss monitoring, the billing tracker and the close-app and Bluetooth
 * receivers, and onCoreShutdown, exit and onDestroy take them down again. Clients that bind
 * receive a ServiceBinder that holds only a weak reference, and fromBinder turns it back into the
 * service.
 */
package com.welrira.services.context;

import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.View;
import android.view.ViewGroup;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.welrira.AppConfig;
import com.welrira.Flavor;
import com.welrira.Orange.R;
import com.welrira.RegistrationMode;
import com.welrira.o.widget.WelriRaWidgetProvider;
import com.welrira.bluetooth.BluetoothStopReceiver;
import com.welrira.data.BackupOptions;
import com.welrira.data.BackupRestorer;
import com.welrira.data.DataHelper;
import com.welrira.gcm.GcmTokenRegistrar;
import com.welrira.legacy.LegacyMigrator;
import com.welrira.logging.RemoteIndependentLog;
import com.welrira.net.protocol.objects.FavoriteLocation;
import com.welrira.services.core.CoreService;
import com.welrira.services.core.IntentAction;
import com.welrira.services.core.IntentHelper;
import com.welrira.services.core.NavigationService;
import com.welrira.services.core.SimInfoService;
import com.welrira.services.location.LocationSource;
import com.welrira.services.map.MapManager;
import com.welrira.services.notifications.OfflineNotifier;
import com.welrira.services.routeactions.DefaultRouteActionHandler;
import com.welrira.services.routeactions.RouteActionHandler;
import com.welrira.settings.DefaultSettingsStore;
import com.welrira.settings.PersistentRegistryKeys;
import com.welrira.settings.RegistryKeys;
import com.welrira.ui.activity.menus.adapters.PointListItemHandler;
import com.welrira.ui.activity.menus.adapters.PointListItemViewHolder;
import com.welrira.ui.activity.misc.AddHomeItemHolder;
import com.welrira.ui.activity.misc.TutorialListItemHolder;
import com.welrira.ui.controller.PermissionsController;
import com.welrira.ui.controller.UserTutorialManager;
import com.welrira.ui.model.SystemPermissionModel;
import com.welrira.ui.utils.AddHomeItem;
import com.welrira.ui.utils.IPointListItem;
import com.welrira.ui.utils.jobdialogs.JobExecutor;

import dagger.android.AndroidInjection;

import java.lang.ref.WeakReference;
import java.util.List;

import javax.inject.Inject;

public class ContextService extends CoreService {

    private static final String TAG = ContextService.class.getSimpleName();
    /**
     * Monitor for the timed 3 s waits in restoreLegacyData's polling loop.
     */
    private final Object lock = new Object();
    /**
     * Binds the legacy exporter service during restoreLegacyData. On connect it sends one message
     * with what 0, and on disconnect it clears this field.
     */
    private ServiceConnection legacyConnection = new ServiceConnection() {
        @Override
        public final void onServiceDisconnected(ComponentName className) {

            ContextService.this.legacyConnection = null;
            String tag = ContextService.TAG;
        }

        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {

            String tag = ContextService.TAG;
            // The Messenger wraps the exporter's binder. The message carries what, arg1 and arg2
            // all set to 0 and has no target handler.
            Messenger messenger = new Messenger(service);
            Message msg = Message.obtain(null, 0, 0, 0);

            try {
                messenger.send(msg);
            } catch (RemoteException e) {

                // A failed send is only printed; restoreLegacyData still goes on polling the
                // stored status.
                ThrowableExtension.printStackTrace(e);
            }
        }
    };

    @Inject
    public ContextController locationSource;
    @Inject
    public BluetoothStopReceiver bluetoothReceiver;
    @Inject
    public LegacyMigrator legacyStore;
    @Inject
    public NotificationController contextManager;
    /**
     * Stays null until onCoreReady, which is why onDestroy checks it.
     */
    private BroadcastReceiver closeReceiver;
    private PositionLossMonitor locationSnapshot;
    /**
     * The latest start id from onStartCommand, handed to the stop listener and to the delayed
     * ServiceStopTask in exit.
     */
    int startId;
    /**
     * BillingController or a no-op handler, chosen in onCoreReady and set back to null in
     * onCoreShutdown.
     */
    public BaseContextHandler tracker;

    @Override
    public void onCreate() {
        // Injection comes first so that the @Inject fields are already set when the base class's
        // onCreate runs.
        AndroidInjection.inject(this);
        super.onCreate();

        this.simInfoService = new SimInfoService(this);
    }

    @Override
    public void onDestroy() {

        // The offline reminder is scheduled here as well as in onCoreReady.
        OfflineNotifier.scheduleReminder(this);

        if (closeReceiver != null)
            unregisterReceiver(closeReceiver);

        BroadcastReceiver receiver = bluetoothReceiver;

        if (receiver != null) {

            // unregisterReceiver throws IllegalArgumentException for a receiver that was never
            // registered, for example when onCoreReady never ran. Catching it lets super.onDestroy
            // still run.
            try {

                unregisterReceiver(receiver);

            } catch (IllegalArgumentException e) {

                new StringBuilder("ContextService --> trying to unregister not registered receiver: ").append(e);
            }
        }

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent skips the foreground promotion and the listener registration, but the
        // start id is still recorded.
        if(intent != null)
        {
            Intent i = IntentHelper.prepare(intent);
            // Id 1 is one of the ids that cancelNotifications clears.
            startForeground(1, contextManager.buildNotification(i));
            NotificationController controller = contextManager;
            controller.source.addStateListener(controller);
        }

        this.startId = startId;
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected final String getReleaseChannel() {
        return "app-android-release-brands";
    }

    @Override
    protected final String getBrandName() {
        return "partnerbrand";
    }

    @Override
    protected final String getBuildVersion() {
        return "201805081225:c7b37bc:282";
    }

    /**
     * Runs only when the flavor flag is set, the restore flag is stored as true and the legacy
     * package with the suffix is installed; otherwise it returns empty options. A stored status of
     * 100 first runs BackupRestorer. The method then binds the exporter and polls the status,
     * choosing options from the final value and storing it.
     */
    @Override
    protected final BackupOptions restoreLegacyData() {
        BackupOptions options = new BackupOptions();
        final String packageSuffix = DataHelper.getPackageSuffix(this, "com.welrira.legacy");

        boolean wasMigrating = settingsStore.getBoolean(RegistryKeys.PREF_LEGACY_DATA_RESTORE);
        int migrationState = settingsStore.getInt(RegistryKeys.PREF_LEGACY_DATA_RESTORE_STATUS);

        Object[] args = new Object[]{migrationState, wasMigrating};

        if (Flavor.GETNE.orange && wasMigrating && this.isPackageInstalled("com.welrira.WelriRa" + packageSuffix)) {
            // BackupRestorer.restore supplies the new status; any other stored status is kept as
            // it is.
            if (migrationState == 100)
                migrationState = new BackupRestorer(this).restore();

            Intent callbackIntent = new Intent();
            callbackIntent.setAction("com.welrira.data" + packageSuffix + ".ExporterService.data_export_request");

            // The intent carries only an action, so a matching exported service is looked up first
            // and addressed by its component.
            List<ResolveInfo> services = this.getPackageManager().queryIntentServices(callbackIntent, 0);
            Intent explicitIntent = null;

            // Only a single matching service gets an explicit intent; otherwise nothing is bound.
            if (services != null && services.size() == 1) {
                ResolveInfo serviceInfo = services.get(0);
                String servicePackage = serviceInfo.serviceInfo.packageName;
                String serviceName = serviceInfo.serviceInfo.name;
                ComponentName components = new ComponentName(servicePackage, serviceName);
                explicitIntent = new Intent(callbackIntent);
                explicitIntent.setComponent(components);
            }

            if (explicitIntent != null)
                this.bindService(explicitIntent, legacyConnection, Context.BIND_AUTO_CREATE);

            // wait for the legacy app to report the export status
            for (int i = 0; i < 10 && migrationState == 100; ++i) {
                synchronized (lock) {
                    try {
                        this.lock.wait(3000L);
                    } catch (InterruptedException e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }

                // Each round reads the status through a new DefaultSettingsStore instead of
                // settingsStore.
                int updatedState = new DefaultSettingsStore(this).getInt(RegistryKeys.PREF_LEGACY_DATA_RESTORE_STATUS);

                migrationState = updatedState;
            }

            // A final status of 100 sets includePreferences and 102 sets includeBlobs; any other
            // value leaves both false.
            switch (migrationState) {
                case 100:
                    options.includePreferences = true;
                    break;
                case 102:
                    options.includeBlobs = true;
                    break;
                default:
                    break;
            }

            // Clearing the flag makes later calls skip the whole block, whatever the outcome was.
            settingsStore.putBoolean(RegistryKeys.PREF_LEGACY_DATA_RESTORE, false);
            settingsStore.putInt(RegistryKeys.PREF_LEGACY_DATA_RESTORE_STATUS, migrationState);

            Object[] trailingArgs = new Object[]{migrationState, true};
        }

        return options;
    }

    /**
     * NameNotFoundException means the package is not installed; any returned info counts as
     * installed.
     */
    private boolean isPackageInstalled(String packagename) {
        PackageManager pm = this.getPackageManager();

        try {
            pm.getPackageInfo(packagename, 1);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    protected final RouteActionHandler createRouteActionHandler(MapManager manager, NavigationService navigation, JobExecutor workExecutor, LocationSource locationManager) {
        // The handler gets the navigation settings' stored routes, user locations and remote data,
        // together with this service and the shared executor.
        return new DefaultRouteActionHandler(this, workExecutor, manager, navigation.settings.storedRoutes, navigation.settings.userLocations, navigation.settings.remoteData, locationManager);
    }

    @Override
    protected final CoreService.ItemsAdapter createPointListAdapter() {
        return new PointListAdapter();
    }

    @Override
    public IBinder onBind(final Intent intent) {
        ContextLog.debug(TAG, "onBind(%s) @ %s", intent, this);
        Object[] args = new Object[]{intent, this};
        // Each bind gets a new binder that holds the service only weakly, so a client keeping the
        // binder does not keep the service reachable.
        return new ContextService.ServiceBinder(this);
    }

    @Override
    protected final void onCoreReady(CoreService.StartupData setup) {

        OfflineNotifier.scheduleReminder(this);
        super.onCoreReady(setup);

        // Receives position updates through locationService, and is torn down in onCoreShutdown
        // and partly reset in exit.
        locationSnapshot = new PositionLossMonitor(this, registrationStore);
        locationService.addListener(locationSnapshot);

        // Starts the light roaming protector through a broadcast whose action is prefixed with
        // this app's package name.
        if (AppConfig.roamingProtectorEnabled)
            sendBroadcast(new Intent(getPackageName() + ".roamingprotector.light.ACTION_START"));

        // The no-op handler keeps tracker non-null, so onCoreShutdown can call onStop without a
        // check.
        this.tracker = RegistrationMode.EMAIL.msisdn ? new BillingController(this) : new NoOpContextHandler();

        closeReceiver = new BroadcastReceiver() {
            @Override
            public final void onReceive(final Context context, Intent intent) {
                // Any matching close broadcast shuts down all components through KILL_ALL.
                IntentAction.KILL_ALL.send(context);
            }
        };

        // Not exported from Android 13 on, so only the app's own close action (the notification's) reaches it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            registerReceiver(this.closeReceiver, new IntentFilter("notification.action.close_app"), Context.RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(this.closeReceiver, new IntentFilter("notification.action.close_app"));

        // Bluetooth adapter state changes plus ACL connects and disconnects, all delivered to
        // bluetoothReceiver.
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);

        locationSource.setDispatcher(jobExecutor);
        locationSource.addStateListener(serviceState);
        registerReceiver(bluetoothReceiver, filter);
    }

    @Override
    protected final void onCoreShutdown() {

        // Expects onCoreReady to have run, since tracker and locationSnapshot are used without
        // null checks. The order is: reset the controller, stop the tracker, dismantle the
        // monitor, then the base shutdown.
        locationSource.reset();
        tracker.onStop();

        tracker = null;

        PositionLossMonitor monitor = this.locationSnapshot;
        // Unregisters the monitor's receiver, cancels its notification and shuts down its
        // executor.
        monitor.appContext.unregisterReceiver(monitor.telematicsReceiver);
        monitor.cancelNotification();
        monitor.executor.shutdown();

        super.onCoreShutdown();
    }

    /**
     * Throws ClassCastException for any binder that did not come from onBind here, and returns
     * null once the service has been garbage-collected.
     */
    static ContextService fromBinder(IBinder binder) {
        return ((ServiceBinder) binder).serviceRef.get();
    }

    @Override
    protected final void exit() {
        // Id 10 is cancelled on both paths.
        NotificationManager nm = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null)
            nm.cancel(10);

        RemoteIndependentLog.ensureLoaded();
        // Captured before the delay so the stop task gets the id at exit time, even if a new start
        // arrives during the 15 s.
        int savedStartId = this.startId;

        // When a reboot is pending, the flag is cleared and the base exit runs. Otherwise the
        // service detaches its notification controller, leaves the foreground, clears its
        // notifications and monitor state, tells the stop listener, and stops itself 15 s later.
        if (settingsStore != null && settingsStore.getBoolean(RegistryKeys.REBOOT_REQUIRED)) {
            settingsStore.putBoolean(RegistryKeys.REBOOT_REQUIRED, false);
            super.exit();
        } else {
            NotificationController controller = contextManager;
            controller.source.removeStateListener(controller);
            stopForeground(true);

            NotificationManager nm2 = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm2 != null)
                nm2.cancel(9);

            if (this.locationSnapshot != null) {
                PositionLossMonitor monitor = this.locationSnapshot;
                // Resetting notificationShown lets the monitor show its notification again later.
                monitor.notificationShown = false;
                monitor.cancelNotification();
            }

            if (stopListener != null)
                stopListener.onStop(this.startId);

            this.handler.postDelayed(new ServiceStopTask(this, savedStartId), 15000L);
        }
    }

    @Override
    public final void onFavoriteLocationChanged(FavoriteLocation loc) {
        super.onFavoriteLocationChanged(loc);
        WelriRaWidgetProvider.refreshWidgets(this);
    }

    /**
     * Returns false at the first permission name of PHONE_STATE that is not granted, and true only
     * when every name is granted, including when the list is empty.
     */
    @Override
    protected final boolean hasPhoneStatePermission() {
        boolean result = false;
        SystemPermissionModel.Permission perm = SystemPermissionModel.Permission.PHONE_STATE;

        for (String requirement : perm.getPermissionNames()) {
            if(PermissionsController.lacksPermission(this, requirement))
                return result;
        }

        result = true;
        return result;
    }

    @Override
    protected final void cancelNotifications() {
        super.cancelNotifications();

        NotificationManager manager;
        if ((manager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE)) != null) {
            // Ids 1, 9 and 10 are the ones this class posts or cancels in onStartCommand and exit.
            manager.cancel(1);
            manager.cancel(9);
            manager.cancel(10);
        }
    }

    @Override
    protected final void registerPushToken() {
        GcmTokenRegistrar registrar = new GcmTokenRegistrar();
        // Uses a new DefaultSettingsStore and the shared job executor.
        registrar.sendFirebaseToken(new DefaultSettingsStore(this), jobExecutor);
    }

    /**
     * A marker item with no data; getView turns it into the tutorial layout.
     */
    private final class HintItem implements IPointListItem {
        @Override
        public final IPointListItem.IPointListItemType getItemType() {
            return IPointListItem.IPointListItemType.HINT;
        }

        private HintItem() {
        }
    }

    final class PointListAdapter extends CoreService.ItemsAdapter {
        private PointListAdapter() {
            super();
        }

        /**
         * The view is hidden at once, before the item is removed and the list is refreshed.
         */
        final void removeItem(View view, IPointListItem item) {
            view.setVisibility(View.GONE);
            items.remove(item);
            listRefresher.refresh();
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            IPointListItem item = this.itemAt(position);
            View view = convertView;
            PointListItemHandler viewHolder;

            // A convertView is reused only when the holder stored under key_holder has the same
            // item type as the item. Otherwise a layout for the type is inflated: a button for
            // ADD_HOME, the tutorial with a dismiss runnable for HINT, and the point row for every
            // other type.
            if (convertView == null || (viewHolder =
                    (PointListItemHandler) convertView.getTag(R.id.key_holder)).getItemType() != item.getItemType()) {
                switch(item.getItemType()) {
                    case ADD_HOME:
                        view = View.inflate(ContextService.this, R.layout.list_button_with_icon, (ViewGroup)null);
                        PointListItemHandler viewHolder1 = new AddHomeItemHolder(view);
                        view.setTag(R.id.key_holder, viewHolder1);
                        viewHolder = viewHolder1;
                        break;
                    case HINT:
                        view = View.inflate(ContextService.this, R.layout.tutorial_layout, (ViewGroup)null);
                        // The dismiss runnable holds this adapter, the new view and the item.
                        TutorialDismissRunnable dismissHandler = new TutorialDismissRunnable(this, view, item);
                        PointListItemHandler viewHolder2 = new TutorialListItemHolder(view, dismissHandler);
                        view.setTag(R.id.key_holder, viewHolder2);
                        viewHolder = viewHolder2;
                        break;

                    default:
                        view = View.inflate(ContextService.this, R.layout.points_list_item, (ViewGroup) null);
                        PointListItemHandler viewHolder3 = new PointListItemViewHolder(view);
                        view.setTag(R.id.key_holder, viewHolder3);
                        viewHolder = viewHolder3;
                }
            } else {
                viewHolder = (PointListItemHandler) convertView.getTag(R.id.key_holder);
            }

            // Binding happens on both paths, so a reused row always shows the current item.
            viewHolder.bind(item, listItemContext);
            return view;
        }

        @Override
        protected final void populateItems() {
            List<IPointListItem> currentItems = items;
            // Counts as started often from the third recorded app startup on.
            boolean startedOften = persistentSettingsStore != null && persistentSettingsStore.getInt(PersistentRegistryKeys.APP_STARTUP_COUNT) >= 3;
            boolean showHint = currentItems != null
                    && !currentItems.isEmpty()
                    && startedOften;
            // The hint goes in at index 1, after the first item: [A] becomes [A, hint]. This needs
            // a non-empty list, a startup count of 3 or more and a pending SMART_POINTS tutorial.
            if (showHint && UserTutorialManager.isPending(UserTutorialManager.Type.SMART_POINTS, ContextService.this)) {
                items.add(1, new ContextService.HintItem());
            }

            // An empty list gets a single add-home entry instead, and the hint never appears
            // together with it.
            if (items.isEmpty()) {
                items.add(new AddHomeItem());
            }
        }
    }

    private static final class ServiceBinder extends Binder {
        final WeakReference<ContextService> serviceRef;

        public ServiceBinder(ContextService service) {
            this.serviceRef = new WeakReference<>(service);
        }
    }
}

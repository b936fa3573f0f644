/*
 * Long-running service that watches the active network, keeps per-uid traffic records and byte
 * totals, and runs a 5-second stats pass and a periodic config check on one background thread.
 * onCreate restores records and totals from TrafficStore, registers the receivers and starts both
 * schedules. The receivers then refresh the network or the installed-app map as broadcasts arrive.
 * Bound clients reach the instance through the binder and register a UsageListener, which the
 * stats pass and the app refresh push updates to. The foreground notification is shown only while
 * the current network is the roaming interface.
 */
package com.welrira.roamingprotector.light;

import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.SparseArray;

import com.welrira.Orange.R;
import com.welrira.logging.DebugLog;
import com.welrira.roamingprotector.light.config.ConfigCallback;
import com.welrira.roamingprotector.light.config.ConfigLimits;
import com.welrira.roamingprotector.light.config.ConfigRunnable;
import com.welrira.roamingprotector.light.data.NetworkInterface;
import com.welrira.roamingprotector.light.data.UidTraffic;
import com.welrira.roamingprotector.light.ui.RoamingProtectorActivity;
import com.welrira.roamingprotector.light.util.NotificationHelper;
import com.welrira.roamingprotector.light.util.RoamingSettings;
import com.welrira.utils.IntSortedSet;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class RoamingProtectorService extends Service implements ConfigCallback {
	/**
	 * A single thread runs both the stats pass and the config check, so the two tasks never
	 * overlap.
	 */
	private ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
	private UidStatsUpdater uidStatsTask;
	private ConfigRunnable checkTask;
	UsageListener listener;
	private volatile NetworkInterface currentNetwork;
	private NotificationManager notificationManager;
	/**
	 * Set by a start intent with the ACTION_START action and cleared by the local kill broadcast.
	 */
	public volatile boolean startRequested;

	private final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
				// An extra stats pass runs right away only when the network actually changed.
				if (refreshNetwork()) {
					scheduler.submit(uidStatsTask);
				}

			}
		}
	};

	private final BroadcastReceiver packageReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			refreshApps();
		}
	};

	private final BroadcastReceiver killReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (KILL.equals(intent.getAction())) {
				startRequested = false;
			}
		}
	};

	/**
	 * Byte totals: all mobile traffic, traffic on roaming interfaces, the part of that from one
	 * fixed package, and the unsafe total at the last warning. All four are persisted through
	 * saveCounters.
	 */
	long mobileBytes;
	long supervisedBytes;
	long supervisedSafeBytes;
	long lastBytes;
	/**
	 * Traffic record per uid, written by the stats pass and restored from preferences in onCreate.
	 */
	final SparseArray<UidTraffic> networkByUid = new SparseArray<UidTraffic>();

	/**
	 * Installed applications grouped by uid, because several packages can share one uid.
	 * refreshApps rebuilds it.
	 */
	final SparseArray<Collection<ApplicationInfo>> appsByUid = new SparseArray<Collection<ApplicationInfo>>();

	/**
	 * Its contents go to the listener as an int array, and the stats pass removes a uid after
	 * notifying about it.
	 */
	public final IntSortedSet counter = new IntSortedSet();

	private Random random = new Random();
	private static final String KILL = "com.welrira.actions.ACTION_KILL_ALL";

	private static final class ServiceBinder extends Binder {
		/**
		 * A weak reference: once the service has been collected, fromBinder returns null.
		 */
		final WeakReference<RoamingProtectorService> service;

		public ServiceBinder(RoamingProtectorService service) {
			this.service = new WeakReference<RoamingProtectorService>(service);
		}
	}

	@Override
	public void onCreate() {
		uidStatsTask = new UidStatsUpdater(this, this);
		TrafficStore store = TrafficStore.from(this);
		PackageManager packageManager = getPackageManager();
		Map<String, ?> uidValues = store.uidPrefs.getAll();

		SparseArray<UidTraffic> reads = new SparseArray<UidTraffic>(uidValues.size());
		for (String key : uidValues.keySet()) {
			// Entries that fail to parse come back null and are deleted from preferences.
			UidTraffic traffic = store.readEntry((String) uidValues.get(key), packageManager, null, true);
			if (traffic == null) {
				store.uidPrefs.edit().remove(key).commit();
				DebugLog.isEnabled();
			} else {
				reads.append(traffic.descriptor.uid, traffic);
			}
		}

		// SparseArray keeps its keys sorted, so copying in index order makes each append land at
		// the end of networkByUid.
		int size = reads.size();
		for (int i = 0; i < size; i++) {
			networkByUid.append(reads.keyAt(i), reads.valueAt(i));
		}
		mobileBytes = store.moreArchivePrefs.getLong("mobile", 0);
		supervisedBytes = store.moreArchivePrefs.getLong("supervised", 0);
		supervisedSafeBytes = store.moreArchivePrefs.getLong("supervised.safe", 0);
		lastBytes = store.moreArchivePrefs.getLong("last", 0);
		// Must run before the first schedule, so that the immediate stats pass already sees the
		// current network.
		refreshNetwork();
		scheduler.scheduleAtFixedRate(uidStatsTask, 0, 5, TimeUnit.SECONDS);
		checkTask = new ConfigRunnable(this, this);
		registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		registerReceiver(packageReceiver, new IntentFilter(Intent.ACTION_PACKAGE_ADDED));
		TrafficStore store2 = TrafficStore.from(this);
		// Seconds left until the stored expiration time; for example, 90500 ms ahead gives 90. A
		// missing or past time gives 0 or less and falls back to a random 0 to 86399 seconds.
		long currentTimeMillis = (store2.moreArchivePrefs.getLong("expiration.time", 0) - System.currentTimeMillis()) / 1000;
		if (currentTimeMillis <= 0) {
			currentTimeMillis = this.random.nextInt(3600 * 24);
		}
		DebugLog.isEnabled();
		this.scheduler.schedule(this.checkTask, currentTimeMillis, TimeUnit.SECONDS);
		LocalBroadcastManager.getInstance(this).registerReceiver(killReceiver, new IntentFilter(KILL));
		notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		super.onCreate();
	}

	/**
	 * Receives the fetched limits or null. It stores a positive limit, persists a positive
	 * lifetime as a new expiration time and reschedules the check after that lifetime, and
	 * otherwise after 86400 seconds. Example: a lifetime of 3600 stores now plus 3600000 ms and
	 * runs the check again in an hour.
	 */
	@Override
	public final void onConfig(ConfigLimits limits) {
		long currentTimeMillis;
		if (limits != null) {
			TrafficStore store = TrafficStore.from(this);
			if (limits.limit > 0) {
				store.setBigDataLimit(limits.limit);
			}
			if (limits.lifetime > 0) {
				currentTimeMillis = limits.lifetime;
				long time = System.currentTimeMillis() + limits.lifetime * 1000;
				store.moreArchivePrefs.edit().putLong("expiration.time", time).commit();
			} else {
				currentTimeMillis = 3600 * 24;
			}
		} else {
			currentTimeMillis = 3600 * 24;
		}
		DebugLog.isEnabled();
		this.scheduler.schedule(this.checkTask, currentTimeMillis, TimeUnit.SECONDS);
	}

	private void handleIntent(Intent intent) {
		// A restart under START_STICKY delivers a null intent, which only refreshes the apps.
		if (intent != null && (this.getPackageName() + ".roamingprotector.light.ACTION_START").equals(intent.getAction())) {
			startRequested = true;
		}
		refreshApps();
	}

	/**
	 * Reads the active interface and returns true only when it differs from the previous one.
	 * Reaching the home interface zeroes and saves the roaming counters. On the roam interface the
	 * service goes into the foreground with notification 6; on any other interface it leaves the
	 * foreground.
	 */
	private boolean refreshNetwork() {
		boolean updated = true;
		NetworkInterface old = currentNetwork;
		currentNetwork = NotificationHelper.getNetworkInterface(this);
		if ((currentNetwork != null) && (RoamingSettings.getHomeInterface() == currentNetwork)) {
			supervisedBytes = 0;
			supervisedSafeBytes = 0;
			lastBytes = 0;
			TrafficStore.from(this).saveCounters(mobileBytes, supervisedBytes, supervisedSafeBytes, lastBytes);

		}
		// The stats pass keeps its own copy of the interface.
		uidStatsTask.network = currentNetwork;
		if (isMobileNetwork()) {
			startForeground(6, NotificationHelper.buildNotification(this, RoamingProtectorActivity.class));
		} else {
			stopForeground(true);
		}
		return old == currentNetwork ? !updated : updated;
	}

	/**
	 * True only when the current network is the roaming interface.
	 */
	private boolean isMobileNetwork() {
		return currentNetwork != null && (currentNetwork == RoamingSettings.getRoamInterface());
	}

	@Override
	public IBinder onBind(Intent intent) {
		// While roaming, each bind posts the notification again.
		if (isMobileNetwork()) {
			((NotificationManager)getSystemService(NOTIFICATION_SERVICE)).notify(6, NotificationHelper.buildNotification(this,
					RoamingProtectorActivity.class));
		}
		return new ServiceBinder(this);
	}

	@Override
	public void onRebind(Intent intent) {
		if (isMobileNetwork()) {
			((NotificationManager)getSystemService(NOTIFICATION_SERVICE)).notify(6, NotificationHelper.buildNotification(this,
					RoamingProtectorActivity.class));
		}
		super.onRebind(intent);

	}

	@Override
	public boolean onUnbind(Intent intent) {
		// Returning true makes later binds go through onRebind.
		return true;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		handleIntent(intent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		handleIntent(intent);
		// Tells the system to recreate the service after it has been killed.
		return START_STICKY;
	}

	public static final Intent intentFor(Context context) {
		return new Intent(context, RoamingProtectorService.class);
	}

	@Override
	public void onDestroy() {
		// Notification 6 is the foreground one. While roaming, a not-running notice is shown in
		// its place.
		notificationManager.cancel(6);
		if (isMobileNetwork()) {
			NotificationHelper.showNotification(this, RoamingProtectorActivity.class, getString(R.string.not_running),
					getString(R.string.not_running), true, true, false, true);
		}
		scheduler.shutdown();
		if (connectivityReceiver != null) {
			unregisterReceiver(connectivityReceiver);
		}
		if (packageReceiver != null) {
			unregisterReceiver(packageReceiver);
		}
		if (killReceiver != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(killReceiver);
		}
		super.onDestroy();
	}

	public final void putNetwork(int uid, UidTraffic nwInfo) {
		networkByUid.put(uid, nwInfo);
	}

	/**
	 * Copies the records into a new set, so the caller's set membership does not change as the
	 * stats pass updates the array.
	 */
	final Collection<UidTraffic> getNetworkInfos() {
		int size = networkByUid.size();
		Collection<UidTraffic> all = new HashSet<UidTraffic>(size);
		for (int i = 0; i < size; i++) {
			all.add(networkByUid.valueAt(i));
		}
		return all;

	}

	/**
	 * A new listener is first given the current records, totals and app map, then kept for later
	 * pushes. null just clears it.
	 */
	public final void setListener(UsageListener listener) {
		if (listener != null) {
			listener.updateNetworks(getNetworkInfos(), counter.toArray());
			listener.updateTotals(mobileBytes, supervisedBytes);
			listener.updateUidApps(appsByUid);
		}
		this.listener = listener;
	}

	/**
	 * Throws ClassCastException for a binder not created by this service.
	 */
	public static RoamingProtectorService fromBinder(IBinder binder) {
		ServiceBinder serviceBinder = (ServiceBinder)binder;
		return serviceBinder.service.get();
	}

	/**
	 * Rebuilds the uid-to-applications map from scratch on each call and passes it to the
	 * listener.
	 */
	private void refreshApps() {
		PackageManager pm = getPackageManager();
		List<ApplicationInfo> ai = pm.getInstalledApplications(0);
		appsByUid.clear();
		for (ApplicationInfo applicationInfo : ai) {
			int uid = applicationInfo.uid;
			Collection<ApplicationInfo> apps = appsByUid.get(uid);
			if (apps == null) {
				appsByUid.put(uid, apps = new ArrayList<ApplicationInfo>());
			}
			apps.add(applicationInfo);
		}
		if (listener != null) {
			listener.updateUidApps(appsByUid);
		}
	}


}

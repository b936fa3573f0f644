/*
 * Makes one pass over the per-uid directories under /proc/uid_stat. It updates each uid's traffic
 * record, adds new mobile bytes to the service totals and persists them. The service runs it every
 * five seconds and on network changes, and sets the interface it reads through the network field.
 * Records switch to the counters of the active interface, and an app passing 100 KiB of roaming
 * traffic since its last snapshot triggers a notification. After the pass the listener gets fresh
 * data and a data warning may open.
 */
package com.welrira.roamingprotector.light;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.welrira.Orange.R;
import com.welrira.j.platform.AndroidEnvironment;
import com.welrira.roamingprotector.light.data.InterfaceTraffic;
import com.welrira.roamingprotector.light.data.NetworkInterface;
import com.welrira.roamingprotector.light.data.UidDescriptor;
import com.welrira.roamingprotector.light.data.UidTraffic;
import com.welrira.roamingprotector.light.ui.RoamingProtectorActivity;
import com.welrira.roamingprotector.light.ui.WarningActivity;
import com.welrira.roamingprotector.light.util.NotificationHelper;
import com.welrira.roamingprotector.light.util.RoamingSettings;
import com.welrira.settings.DefaultSettingsStore;
import com.welrira.settings.RegistryKeys;

import java.io.File;
import java.util.Collection;

public final class UidStatsUpdater implements Runnable {
	private final Context context;
	private final RoamingProtectorService service;

	private final TrafficStore store;
	/**
	 * Set by the service's refreshNetwork; null when there is no active network.
	 */
	NetworkInterface network;

	public UidStatsUpdater(Context context, RoamingProtectorService service) {
		this.context = context;
		this.service = service;
		store = TrafficStore.from(context);
	}

	@Override
	public final void run() {
		File[] folders;
		try {
			PackageManager packageManager = context.getPackageManager();
			File uidsRoot = new File("/proc/uid_stat/");
			long now = System.currentTimeMillis();
			// Without /proc/uid_stat the simple protector flag is saved and the service stops
			// itself. The listener update and warning check below still run.
			if (!uidsRoot.isDirectory()) {
				new DefaultSettingsStore(context).putBoolean(RegistryKeys.IS_SIMPLE_ROAMING_PROTECTOR, true);
				service.stopSelf();
			} else {
				folders = uidsRoot.listFiles();
				for (File folder : folders) {
					// A non-numeric folder name throws and ends the whole pass in the catch below.
					int uid = Integer.parseInt(folder.getName());
					String name = packageManager.getNameForUid(uid);
					// A uid with no package name is archived.
					if (name == null) {
						store.archiveUid(uid, context.getPackageManager());
					} else {
						boolean changed = false;

						UidTraffic uidTraffic = service.networkByUid.get(uid);
						if (uidTraffic == null) {
							changed = true;
							service.putNetwork(uid, uidTraffic = new UidTraffic(name, uid));
						} else if (!uidTraffic.descriptor.packageName.equals(name)) {
							changed = true;
							store.archiveUid(uid, context.getPackageManager());
							service.putNetwork(uid, uidTraffic = new UidTraffic(name, uid));
						}

						NetworkInterface actual = network;
						// These stay -1 when the uid's stats directory is missing.
						long tcpRcv = -1;
						long tcpSnd = -1;
						long udpRcv = -1;
						long udpSnd = -1;
						{
							InterfaceTraffic newCounters = null;
							if (uidTraffic.getStatsDir().exists()) {
								tcpRcv = uidTraffic.readCounter("tcp_rcv");
								tcpSnd = uidTraffic.readCounter("tcp_snd");
								udpRcv = uidTraffic.readCounter("udp_rcv");
								udpSnd = uidTraffic.readCounter("udp_snd");
								// Folds the new readings into the counters of the interface
								// already in use. The current interface and the lastTotal time are
								// set only when traffic was seen.
								if (uidTraffic.currentCounters != null) {
									uidTraffic.currentCounters.update(uidTraffic.totals, tcpRcv, tcpSnd, udpRcv, udpSnd);
									uidTraffic.currentInterface = uidTraffic.currentCounters.hasTraffic() ? uidTraffic.currentCounters.networkInterface
											: null;
									if (uidTraffic.currentCounters.hasTraffic()) {
										uidTraffic.lastTotal = now;

									}
								}
							}
							if (actual != null) {
								newCounters = uidTraffic.countersByInterface.get(actual);
							}
							InterfaceTraffic currentIF = uidTraffic.currentCounters;
							// The active interface changed: switch to its counters, with
							// resetBaseline set before their first update.
							if (currentIF != newCounters) {
								InterfaceTraffic previous = uidTraffic.currentCounters;
								uidTraffic.currentCounters = newCounters;
								if (uidTraffic.currentCounters != null) {
									uidTraffic.currentCounters.resetBaseline = true;
									uidTraffic.currentCounters.update(uidTraffic.totals, tcpRcv, tcpSnd, udpRcv, udpSnd);

								}
								// Back on the home interface, the roaming totals are zeroed and
								// the old counters marked stale, so they are processed below even
								// without new traffic.
								if (actual == RoamingSettings.getHomeInterface()) {
									InterfaceTraffic roamTraffic = uidTraffic.countersByInterface.get(RoamingSettings.getRoamInterface());
									InterfaceTraffic.Counters counters = roamTraffic.totals;
									counters.txExtra = 0;
									counters.rxExtra = 0;
									counters.txMain = 0;
									counters.rxMain = 0;
									if (previous != null) {
										previous.stale = true;
									}
								}
								currentIF = previous;
							}
							// New or replaced records are saved here, even if the loop continues
							// below.
							if (changed) {
								store.saveUid(uidTraffic);
							}

							if (currentIF != null) {
								// Idle counters are skipped unless they are stale. A stale flag
								// earns one more pass and is then cleared.
								if (!currentIF.hasTraffic()) {
									boolean wasStale = currentIF.stale;
									currentIF.stale = false;
									if (!wasStale) {
										continue;
									}
								}
								NetworkInterface trafficInterface = currentIF.networkInterface;
								if (trafficInterface == NetworkInterface.MOBILE_HOME || trafficInterface == NetworkInterface.MOBILE_ROAM) {
									// Example: lastCounters with rx 3000 and tx 1000 add 4000 to
									// mobileBytes, and also to supervisedBytes on a roaming
									// interface.
									long delta = currentIF.lastCounters.getRxBytes() + currentIF.lastCounters.getTxBytes();

									RoamingProtectorService service2 = this.service;
									if (currentIF.networkInterface.isRoaming()) {
										service2.supervisedBytes += delta;
										// Traffic from this fixed package is also counted as safe,
										// and that amount is subtracted before the warning check.
										if ("com.welrira.Orange".equals(uidTraffic.descriptor.packageName)) {
											service2.supervisedSafeBytes += delta;
										}
									}
									service2.mobileBytes += delta;

									TrafficStore.from(service2).saveCounters(service2.mobileBytes, service2.supervisedBytes, service2.supervisedSafeBytes,
											service2.lastBytes);
								}
								UidDescriptor uid2 = uidTraffic.descriptor;

								// Example: totals of 250000 against a snapshot of 140000 give
								// 110000, which is above 102400, so on the roam interface the app
								// is reported.
								overLimit:
								if (currentIF != null && currentIF.hasTraffic() && !"com.welrira.Orange".equals(uid2.packageName)
										&& currentIF.totals.getSumBytes() - currentIF.snapshot.getSumBytes() > 100 * 1024
										&& (currentIF.networkInterface == RoamingSettings.getRoamInterface())) {
									// With the switch off, the snapshot is still reset below, so
									// this amount is never reported later.
									if (RoamingSettings.isSwitchEnabled(context)) {
										Collection<ApplicationInfo> apps = service.appsByUid.get(uid2.uid);
										String appLabel;
										// A shared uid is shown with a generic many-apps label.
										if (apps.size() > 1) {
											appLabel = service.getString(R.string.many_apps);
										} else if (apps.size() == 1) {
											ApplicationInfo info = apps.toArray(new ApplicationInfo[1])[0];
											appLabel = NotificationHelper.getAppLabel(service.getPackageManager(), info);
										} else {
											// no installed app for this uid: the snapshot is left as it is
											break overLimit;
										}
										NotificationHelper.showNotification(context, RoamingProtectorActivity.class,
												context.getString(R.string.data_transfered_legacy, appLabel), context.getString(
														R.string.data_transfered_legacy, appLabel), RoamingSettings.isVibrationEnabled(context),
												RoamingSettings.isSoundEnabled(context), true, false);
										service.counter.remove(uid2.uid);

									}

									// Moving the snapshot up to the totals restarts the 100 KiB
									// count.
									InterfaceTraffic.Counters snapshotCounters = currentIF.snapshot;
									InterfaceTraffic.Counters totalCounters = currentIF.totals;
									snapshotCounters.rxMain = totalCounters.rxMain;
									snapshotCounters.txMain = totalCounters.txMain;
									snapshotCounters.rxExtra = totalCounters.rxExtra;
									snapshotCounters.txExtra = totalCounters.txExtra;
								}
								store.saveUid(uidTraffic);
							}
						}
					}
				}
			}
			if (service.listener != null) {
				service.listener.updateNetworks(service.getNetworkInfos(), service.counter.toArray());
				service.listener.updateTotals(service.mobileBytes, service.supervisedBytes);
			}
			// Only roaming bytes outside the safe package feed the warning. When a warning is
			// built, lastBytes takes this value, so the next warning is measured from it.
			long supervisedUnsafe = service.supervisedBytes - service.supervisedSafeBytes;
			String notification = NotificationHelper.buildDataWarning(new AndroidEnvironment(service), supervisedUnsafe,
					service.lastBytes);
			if (notification != null) {
				service.lastBytes = supervisedUnsafe;
			}

			if (notification != null) {
				WarningActivity.show(service, notification);
			}

		} catch (Exception e) {
			// Catching here keeps the fixed-rate schedule alive, because an exception escaping run
			// would cancel all later runs.
			ThrowableExtension.printStackTrace(e);
		}

	}

}

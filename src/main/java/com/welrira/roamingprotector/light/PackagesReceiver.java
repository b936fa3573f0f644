/*
 * Keeps stored per-uid traffic in step with package removals and installs. On full removal the
 * uid's entry is archived. On install, an archived entry found under the package name is read back
 * for the new uid and written into the uid-keyed preferences.
 */
package com.welrira.roamingprotector.light;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.welrira.roamingprotector.light.data.UidTraffic;
import com.welrira.services.core.logs.ClientEventLogger;
import com.welrira.services.core.logs.LogCategory;

public class PackagesReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		ClientEventLogger.getInstance().log(LogCategory.SYSTEM, "Broadcasting", "PackagesReceiver onReceive called %s", this);
		// A missing EXTRA_UID gives -1, which is passed on unchanged.
		int uid = intent.getIntExtra(Intent.EXTRA_UID, -1);
		String action = intent.getAction();
		if (Intent.ACTION_PACKAGE_FULLY_REMOVED.equals(action)) {
			TrafficStore.from(context).archiveUid(uid, context.getPackageManager());
		} else if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
			TrafficStore store = TrafficStore.from(context);
			PackageManager packageManager = context.getPackageManager();
			String packageName = packageManager.getNameForUid(uid);
			// The lookup is by package name, while the restored entry is stored under the new
			// uid's string key.
			String archive = store.archivePrefs.getString(packageName, null);
			if (archive != null) {
				UidTraffic traffic = store.readEntry(archive, packageManager, uid, false);
				String data = traffic != null ? TrafficStore.serialize(traffic) : null;
				if (data != null) {
					// commit writes synchronously, so the entry is on disk before onReceive
					// returns.
					store.uidPrefs.edit().putString(String.valueOf(uid), data).commit();
				}
			}
		}
	}

}

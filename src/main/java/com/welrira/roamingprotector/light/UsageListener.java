/*
 * Receives per-uid traffic records, mobile and roaming byte totals, and the installed-app map
 * pushed by RoamingProtectorService.
 */
package com.welrira.roamingprotector.light;

import android.content.pm.ApplicationInfo;
import android.util.SparseArray;

import com.welrira.roamingprotector.light.data.UidTraffic;

import java.util.Collection;

public interface UsageListener {
	void updateNetworks(Collection<UidTraffic> nw, int[] mobile);

	void updateTotals(long mobile, long roaming);

	void updateUidApps(SparseArray<Collection<ApplicationInfo>> apps);
}

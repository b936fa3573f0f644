/*
 * Supplies this app's own PackageInfo, fetched from the PackageManager on first use and cached for
 * later calls.
 */
package com.welrira.services.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.welrira.services.core.providers.PackageProvider;

public final class PackageInfoProvider implements PackageProvider {

	private PackageInfo packageInfo;
	private final Context context;

	public PackageInfoProvider(final Context context) {
		this.context = context;
	}

	@Override
	public final PackageInfo getPackageInfo() {
		if (this.packageInfo != null) {
			return this.packageInfo;
		}
		try {
			this.packageInfo = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0);
			return this.packageInfo;
		} catch (PackageManager.NameNotFoundException e) {
			// NameNotFoundException is wrapped as unchecked, so callers never receive null; the
			// cache stays empty and the next call tries the lookup again.
			throw new RuntimeException(e);
		}
	}
}

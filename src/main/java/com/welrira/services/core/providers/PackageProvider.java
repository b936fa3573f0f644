/*
 * Supplies a PackageInfo through a single getter for callers.
 */
package com.welrira.services.core.providers;

import android.content.pm.PackageInfo;

public interface PackageProvider {
	PackageInfo getPackageInfo();
}

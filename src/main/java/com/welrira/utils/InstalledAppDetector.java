/*
 * Reports whether any installed application's package name starts with AppConstants.packagePrefix.
 * The scan runs only when Flavor.GETNE.orange is true; otherwise, and when nothing matches, the
 * method returns false.
 */
package com.welrira.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.welrira.AppConstants;
import com.welrira.Flavor;

import java.util.List;

public final class InstalledAppDetector {

    public static boolean hasInstalledNaviApp(Context context) {
        if (Flavor.GETNE.orange) {
            String[] packageNames = { AppConstants.packagePrefix };
            List<ApplicationInfo> packages = context.getPackageManager().getInstalledApplications(0);
            for (ApplicationInfo packageInfo : packages) {
                final String pn = packageInfo.packageName;
                for (String name : packageNames) {
                    if (pn.startsWith(name)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

}

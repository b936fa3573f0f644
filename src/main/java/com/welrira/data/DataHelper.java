/*
 * Derives a flavour suffix by stripping a base package name from this app's package name.
 */
package com.welrira.data;

import android.content.Context;

/**
 * Package name helpers for the apps of one flavour.
 */
public final class DataHelper {

    private DataHelper() {
    }

    /**
     * The part of this app's package name that follows basePackage (the flavour suffix), or ""
     * when the package name does not start with it.
     */
    public static String getPackageSuffix(Context context, String basePackage) {
        String packageName = context.getPackageName();
        // This is only a prefix test: package com.welrira.legacy.debug with base
        // com.welrira.legacy gives .debug.
        return packageName.startsWith(basePackage) ? packageName.substring(basePackage.length()) : "";
    }
}

/*
 * Checks Build brand and API level: isModernDevice needs API 21 or newer, and
 * isSamsungAndroid7Plus needs the brand exactly "samsung" (case-sensitive) and API 24 or newer.
 */
package com.welrira.utils;

import android.os.Build;

public final class DeviceUtils
{
    public static final boolean isModernDevice() {
        // The myPhone brand is always excluded.
        return !Build.BRAND.equals("myPhone") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
    
    public static boolean isSamsungAndroid7Plus() {
        return Build.BRAND.equals("samsung") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }
}

package com.welrira.utils;

import android.os.Build;

public final class DeviceUtils
{
    public static final boolean isModernDevice() {
        // 0x15 is API level 21; the myPhone brand is always excluded.
        return !Build.BRAND.equals("myPhone") && Build.VERSION.SDK_INT >= 0x15;
    }
    
    public static boolean isSamsungAndroid7Plus() {
        return Build.BRAND.equals("samsung") && Build.VERSION.SDK_INT >= 24;
    }
}

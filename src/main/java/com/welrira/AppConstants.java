package com.welrira;

import android.content.Context;

import com.welrira.settings.DefaultSettingsStore;
import com.welrira.settings.RegistryKeys;
import com.welrira.utils.Formatter;

/**
 * Addresses and names that the app uses as they are.
 */
public final class AppConstants {

    /** The web services' base address; a service's name is appended to it. */
    public static final String SERVER_URL = "https://www.vendor.example/";

    /** The start of the package names of the earlier navigation apps. */
    public static final String packagePrefix = "com.welrira.WelriRa";

    private AppConstants() {
    }

    /**
     * The web address with its scheme and host replaced by the setting RegistryKeys.WEB_HOSTS_URL
     * (a base address ending in '/'); unset, the address as it is.
     */
    public static String webAddress(Context context, String address) {
        String base = new DefaultSettingsStore(context).getString(RegistryKeys.WEB_HOSTS_URL);
        return Formatter.isBlank(base) ? address : base + address.replaceFirst("^[a-z]+://[^/]+/", "");
    }
}

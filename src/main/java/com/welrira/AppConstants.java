package com.welrira;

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
}

package com.welrira;

/**
 * Registration modes. The msisdn flag is true only for MSISDN.
 */
public enum RegistrationMode {

    STANDARD("std"),
    MSISDN("msisdn"),
    EMAIL("email");

    public final boolean msisdn;
    /** The msisdn flag under the name SettingsAccountActivity reads it by. */
    public final boolean enabled;

    RegistrationMode(String registration) {
        this.msisdn = registration.equals("msisdn");
        this.enabled = this.msisdn;
    }

}

package com.welrira;

/**
 * Registration modes. The msisdn flag is true only for MSISDN.
 */
public enum RegistrationMode {

    STANDARD("std"),
    MSISDN("msisdn"),
    EMAIL("email");

    public final boolean msisdn;
    /**
     * The mode whose account screen this build shows (SettingsAccountActivity): the e-mail mode's,
     * the one with every account item.
     */
    public final boolean enabled;

    RegistrationMode(String registration) {
        this.msisdn = registration.equals("msisdn");
        this.enabled = registration.equals("email");
    }

}

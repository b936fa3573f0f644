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
     * The mode whose account items this build shows (SettingsAccountActivity): the e-mail mode's,
     * the list with the voice notes and Facebook beside the services.
     */
    public final boolean enabled;

    RegistrationMode(String registration) {
        this.msisdn = registration.equals("msisdn");
        this.enabled = registration.equals("email");
    }

}

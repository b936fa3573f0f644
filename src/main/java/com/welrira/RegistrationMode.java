package com.welrira;

/**
 * Registration modes. The msisdn flag is true only for MSISDN.
 */
public enum RegistrationMode {

    STANDARD("std"),
    MSISDN("msisdn"),
    EMAIL("email");

    public final boolean msisdn;

    RegistrationMode(String registration) {
        this.msisdn = registration.equals("msisdn");
    }

}

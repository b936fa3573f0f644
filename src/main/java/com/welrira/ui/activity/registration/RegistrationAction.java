/*
 * Names a registration step. fromName throws IllegalArgumentException for a name that matches no
 * constant, and NullPointerException for null.
 */
package com.welrira.ui.activity.registration;

public enum RegistrationAction {

    LOGIN,

    CREATE_NEW_USER,

    GO_AHEAD,

    DEFAULT;

    public static RegistrationAction fromName(String name) {
        return RegistrationAction.valueOf(name);
    }
}

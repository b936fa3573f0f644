/*
 * Two-value enum with one-letter codes. fromCode matches a code exactly and throws
 * RuntimeException for any other code, including null.
 */
package com.welrira.model;

public enum Sex {

    MALE("M"),
    FEMALE("F");
    public final String code;

    private Sex(String code) {
        this.code = code;
    }

    public static Sex fromCode(String code) {
        if (MALE.code.equals(code)) return MALE;
        if (FEMALE.code.equals(code)) return FEMALE;
        throw new RuntimeException("Sex with code " + code + " not present.");
    }
}

/*
 * Empty class with no state or behaviour; it serves only as a type.
 */
package com.welrira.roamingprotector.light.config;

public final class ConfigJob {
}

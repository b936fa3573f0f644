/*
 * Supplies the address from which the config is downloaded.
 */
package com.welrira.roamingprotector.light.config;

public interface UrlSource {

    String getUrl();

}

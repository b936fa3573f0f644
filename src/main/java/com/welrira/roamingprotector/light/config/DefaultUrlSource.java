/*
 * Provides the config URL as returned by AppConstants.webAddress for the context and the built-in
 * address.
 */
package com.welrira.roamingprotector.light.config;

import android.content.Context;

import com.welrira.AppConstants;

public final class DefaultUrlSource implements UrlSource {
    private final Context context;

    public DefaultUrlSource(Context context) {
        this.context = context;
    }

    @Override
    public final String getUrl() {
        return AppConstants.webAddress(context, "https://config.example/roaming_protector/CONFIG_TOKEN/config.json");
    }
}

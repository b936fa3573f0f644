/*
 * Starts a fresh config load on each run, acting as the loader's listener and passing its result,
 * null included, on to the ConfigCallback.
 */
package com.welrira.roamingprotector.light.config;

import android.content.Context;

public final class ConfigRunnable implements ConfigListener, Runnable {

    private final ConfigCallback configCallback;
    private final Context context;

    public ConfigRunnable(ConfigCallback configCallback, Context context) {
        this.configCallback = configCallback;
        this.context = context;
    }

    @Override
    public final void run() {
        // An AsyncTask can run only once, so each run builds a new loader.
        new ConfigLoader(this, new ConfigFetcher(), new DefaultUrlSource(context)).execute();
    }

    @Override
    public final void onConfig(ConfigLimits configLimits) {
        configCallback.onConfig(configLimits);
    }
}

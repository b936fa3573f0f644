package com.welrira.roamingprotector.light.config;

public final class ConfigRunnable implements ConfigListener, Runnable {

    private final ConfigCallback configCallback;

    public ConfigRunnable(ConfigCallback configCallback) {
        this.configCallback = configCallback;
    }

    @Override
    public final void run() {
        new ConfigLoader(this, new ConfigFetcher(), new DefaultUrlSource()).execute();
    }

    @Override
    public final void onConfig(ConfigLimits configLimits) {
        configCallback.onConfig(configLimits);
    }
}

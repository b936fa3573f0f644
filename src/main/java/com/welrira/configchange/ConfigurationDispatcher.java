/*
 * Fans a configuration change out to every registered listener, holding them as weak keys with
 * null values. Adding and dispatching share the instance lock, and adding a listener twice keeps
 * one entry.
 */
package com.welrira.configchange;

import android.content.res.Configuration;

import java.util.Map;
import java.util.WeakHashMap;

public final class ConfigurationDispatcher implements ListenerRegistry {

    // Weak keys so registered listeners can still be garbage collected
    private final Map<ConfigurationListener, Object> listeners;

    public ConfigurationDispatcher() {
        this.listeners = new WeakHashMap();
    }

    @Override
    public final synchronized void addListener(ConfigurationListener listener) {
        this.listeners.put(listener, null);
    }

    @Override
    public final synchronized void onConfigurationChanged(Configuration newConfig) {
        for (ConfigurationListener listener : this.listeners.keySet()) {
            listener.onConfigurationChanged(newConfig);
        }
    }
}

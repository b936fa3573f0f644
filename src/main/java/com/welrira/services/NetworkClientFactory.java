/*
 * Supplies a ListenerRegistry to Dagger by building a new ConfigurationDispatcher on each get(),
 * so injected code sees only the registry type.
 */
package com.welrira.services;

import com.welrira.configchange.ConfigurationDispatcher;
import com.welrira.configchange.ListenerRegistry;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class NetworkClientFactory implements Factory<ListenerRegistry> {
    private final ServiceModule module;

    @Override
    public ListenerRegistry get() {
        // The cast widens the ConfigurationDispatcher to the ListenerRegistry type that the
        // factory declares.
        return (ListenerRegistry)Preconditions.checkNotNull(new ConfigurationDispatcher(), "Cannot return null from a non-@Nullable @Provides method");
    }

    private NetworkClientFactory(ServiceModule module) {
        this.module = module;
    }

    public static NetworkClientFactory create(ServiceModule module) {
        return new NetworkClientFactory(module);
    }
}

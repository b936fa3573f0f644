/*
 * Wraps the injected TileRequestProvider in a new TileFilterAdapter on each get() call. The
 * provider is stored at construction and resolved only when an adapter is requested.
 */
package com.welrira.services;

import com.welrira.services.map.TileRequestProvider;
import com.welrira.tilerender.TileFilterAdapter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class MapAdapterFactory implements Factory {
    private final ServiceModule module;
    private final Provider<TileRequestProvider> storeProvider;

    @Override
    public final Object get() {
        // Asking the provider on every call means each adapter wraps whatever TileRequestProvider
        // the provider currently returns. It is not one captured at factory creation.
        return Preconditions.checkNotNull(new TileFilterAdapter(this.storeProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    private MapAdapterFactory(ServiceModule module, Provider<TileRequestProvider> storeProvider) {
        this.module = module;
        this.storeProvider = storeProvider;
    }

    public static MapAdapterFactory create(ServiceModule module, Provider<TileRequestProvider> storeProvider) {
        return new MapAdapterFactory(module, storeProvider);
    }
}

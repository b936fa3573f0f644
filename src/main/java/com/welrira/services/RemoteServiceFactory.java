/*
 * Returns the ServerConnectionManager from its provider as it is, without wrapping or constructing
 * anything. Unlike the other factories here, the result may be a shared instance if the provider
 * caches one.
 */
package com.welrira.services;

import com.welrira.services.remote.ServerConnectionManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class RemoteServiceFactory implements Factory {
    private final ServiceModule module;
    private final Provider<ServerConnectionManager> remoteManagerProvider;

    @Override
    public final Object get() {
        // This is the one null check in these factories that can actually trip. If the provider
        // returns null, get() throws a NullPointerException carrying this message instead of
        // handing out null.
        return Preconditions.checkNotNull(this.remoteManagerProvider.get(), "Cannot return null from a non-@Nullable @Provides method");
    }

    private RemoteServiceFactory(ServiceModule module, Provider<ServerConnectionManager> remoteManagerProvider) {
        this.module = module;
        this.remoteManagerProvider = remoteManagerProvider;
    }

    public static RemoteServiceFactory create(ServiceModule module, Provider<ServerConnectionManager> remoteManagerProvider) {
        return new RemoteServiceFactory(module, remoteManagerProvider);
    }
}

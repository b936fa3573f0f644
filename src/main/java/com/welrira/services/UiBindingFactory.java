/*
 * Re-exposes the RouteStateTracker from its provider under the LocationCache.EnabledCheck type,
 * without creating a new object.
 */
package com.welrira.services;

import com.welrira.services.location.LocationCache.EnabledCheck;
import com.welrira.ui.RouteStateTracker;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class UiBindingFactory implements Factory {
    private final ServiceModule module;

    private final Provider<RouteStateTracker> provider;

    @Override
    public final Object get() {
        // A null from the provider throws NullPointerException with this message. A tracker that
        // is not an EnabledCheck throws ClassCastException at the cast.
        EnabledCheck enabledCheck = (EnabledCheck) Preconditions.checkNotNull(this.provider.get(), "Cannot return null from a non-@Nullable @Provides method");
        return enabledCheck;
    }

    private UiBindingFactory(ServiceModule module, Provider<RouteStateTracker> provider) {
        this.module = module;
        this.provider = provider;
    }

    /**
     * Public entry point for building the factory; it stores the provider without a null check.
     */
    public static UiBindingFactory create(ServiceModule module, Provider<RouteStateTracker> provider) {
        return new UiBindingFactory(module, provider);
    }
}

/*
 * Provides a new RouteNavigator on each get() call, built around the LocationSource from its
 * provider.
 */
package com.welrira.services;

import com.welrira.services.location.LocationSource;
import com.welrira.services.navigation.RouteNavigator;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class NavigationFactory implements Factory<RouteNavigator> {
    private final ServiceModule module;
    private final Provider<LocationSource> repo;

    private NavigationFactory(ServiceModule module, Provider<LocationSource> repo) {
        this.module = module;
        this.repo = repo;
    }

    @Override
    public final RouteNavigator get() {
        // The location source is fetched at call time, so navigators share one source only if its
        // binding returns the same instance.
        return Preconditions.checkNotNull(new RouteNavigator(this.repo.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static NavigationFactory create(ServiceModule module, Provider<LocationSource> repo) {
        return new NavigationFactory(module, repo);
    }
}

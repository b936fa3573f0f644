/*
 * Builds a RouteState for Dagger from a selected point model, a location dispatcher, speed limit
 * data, a map model, Android Resources and CoreServices. Every get() pulls one value from each of
 * the six providers and passes them directly to the RouteState constructor in that order. Whether
 * those values are new or shared is decided by how the providers are bound.
 */
package com.welrira.services;

import android.content.res.Resources;

import com.welrira.services.core.CoreServices;
import com.welrira.ui.controller.RouteState;
import com.welrira.ui.location.LocationDispatcher;
import com.welrira.ui.model.MapModel;
import com.welrira.ui.model.SelectedPointModel;
import com.welrira.ui.model.SpeedLimitData;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class PanelControllerFactory implements Factory<RouteState> {
    private final ServiceModule module;
    /**
     * tripModelProvider yields a SelectedPointModel, routeModelProvider yields SpeedLimitData and
     * planModelProvider yields a MapModel; get() relies on these types, not on the names, to match
     * RouteState's parameters.
     */
    private final Provider<SelectedPointModel> tripModelProvider;
    private final Provider<LocationDispatcher> locationProvider;
    private final Provider<SpeedLimitData> routeModelProvider;
    private final Provider<MapModel> planModelProvider;
    private final Provider<Resources> resourcesProvider;
    private final Provider<CoreServices> coreProvider;

    @Override
    public RouteState get() {
        // Providers are queried in argument order, and an exception from any of them stops the
        // RouteState from being built.
        return Preconditions.checkNotNull(new RouteState(this.tripModelProvider.get(), this.locationProvider.get(), this.routeModelProvider.get(), this.planModelProvider.get(), this.resourcesProvider.get(), this.coreProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    private PanelControllerFactory(ServiceModule module, Provider<SelectedPointModel> tripModelProvider, Provider<LocationDispatcher> locationProvider, Provider<SpeedLimitData> routeModelProvider, Provider<MapModel> planModelProvider, Provider<Resources> resourcesProvider, Provider<CoreServices> coreProvider) {
        this.module = module;
        this.tripModelProvider = tripModelProvider;
        this.locationProvider = locationProvider;
        this.routeModelProvider = routeModelProvider;
        this.planModelProvider = planModelProvider;
        this.resourcesProvider = resourcesProvider;
        this.coreProvider = coreProvider;
    }

    /**
     * Only stores the providers; no dependency is resolved until get().
     */
    public static PanelControllerFactory create(ServiceModule module, Provider<SelectedPointModel> tripModelProvider, Provider<LocationDispatcher> locationProvider, Provider<SpeedLimitData> routeModelProvider, Provider<MapModel> planModelProvider, Provider<Resources> resourcesProvider, Provider<CoreServices> coreProvider) {
        return new PanelControllerFactory(module, tripModelProvider, locationProvider, routeModelProvider, planModelProvider, resourcesProvider, coreProvider);
    }
}

/*
 * Assembles a LocationDispatcher from nine collaborators: the map manager and its view, an Android
 * Context, the settings store, a SpeedGate, a PositionSnapper, a SnapResultFactory, a RouteSnapper
 * and a RouteTracker. get() resolves each provider once per call, in constructor order, and passes
 * the results straight through, so every call returns a new dispatcher. The factory holds no state
 * beyond the provider references set once by create.
 */
package com.welrira.services;

import android.content.Context;

import com.welrira.services.map.MapManager;
import com.welrira.services.map.MapView;
import com.welrira.settings.DefaultSettingsStore;
import com.welrira.ui.location.LocationDispatcher;
import com.welrira.ui.location.SpeedGate;
import com.welrira.ui.location.snapping.SnapResultFactory;
import com.welrira.ui.location.tracking.PositionSnapper;
import com.welrira.ui.location.tracking.RouteSnapper;
import com.welrira.ui.location.tracking.RouteTracker;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Dagger factory for LocationDispatcher, which takes nine dependencies. The field names do not
 * match their types; for example, locationProvider supplies a SpeedGate and sourceProvider
 * supplies a SnapResultFactory.
 */
public final class LocationControllerFactory implements Factory {
    private final ServiceModule module;

    /**
     * Resolved first; its MapManager becomes the dispatcher's first constructor argument.
     */
    private final Provider<MapManager> mapManagerProvider;
    private final Provider<MapView> mapProvider;
    private final Provider<Context> contextProvider;
    private final Provider<DefaultSettingsStore> settingsProvider;
    private final Provider<SpeedGate> locationProvider;
    /**
     * Supplies the PositionSnapper, which is passed sixth.
     */
    private final Provider<PositionSnapper> locationSourceProvider;
    private final Provider<SnapResultFactory> sourceProvider;
    private final Provider<RouteSnapper> routeSnapperProvider;
    /**
     * Supplies the RouteTracker, which is passed ninth and last to LocationDispatcher.
     */
    private final Provider<RouteTracker> listenerProvider;

    @Override
    public final Object get() {
        // The providers are resolved in the same order as the LocationDispatcher constructor
        // parameters. Reordering the parameters means changing this sequence and both signatures
        // below.
        MapManager mapManager = this.mapManagerProvider.get();
        MapView mapView = this.mapProvider.get();
        Context context = this.contextProvider.get();
        DefaultSettingsStore settings = this.settingsProvider.get();
        SpeedGate speedGate = this.locationProvider.get();
        PositionSnapper positionSnapper = this.locationSourceProvider.get();
        SnapResultFactory snapResultFactory = this.sourceProvider.get();
        RouteSnapper routeSnapper = this.routeSnapperProvider.get();
        RouteTracker routeTracker = this.listenerProvider.get();
        // Reached only after all nine providers return. An exception from any of them stops get()
        // before this constructor runs.
        LocationDispatcher controller = new LocationDispatcher(mapManager, mapView, context, settings, speedGate, positionSnapper, snapResultFactory, routeSnapper, routeTracker);
        // controller comes from new and so is never null, which means this check does not throw
        // here.
        return Preconditions.checkNotNull(controller, "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Stores the ten references as given with no validation. A null provider therefore surfaces
     * only as a NullPointerException when get() calls it.
     */
    private LocationControllerFactory(ServiceModule module, Provider<MapManager> mapManagerProvider, Provider<MapView> mapProvider, Provider<Context> contextProvider, Provider<DefaultSettingsStore> settingsProvider, Provider<SpeedGate> locationProvider, Provider<PositionSnapper> locationSourceProvider, Provider<SnapResultFactory> sourceProvider, Provider<RouteSnapper> routeSnapperProvider, Provider<RouteTracker> listenerProvider) {
        this.module = module;
        this.mapManagerProvider = mapManagerProvider;
        this.mapProvider = mapProvider;
        this.contextProvider = contextProvider;
        this.settingsProvider = settingsProvider;
        this.locationProvider = locationProvider;
        this.locationSourceProvider = locationSourceProvider;
        this.sourceProvider = sourceProvider;
        this.routeSnapperProvider = routeSnapperProvider;
        this.listenerProvider = listenerProvider;
    }

    /**
     * Parameters follow the field order: module, then the nine providers. All nine have distinct
     * type arguments, so passing two of them in the wrong slots fails to compile, unlike the
     * same-typed pairs in MapManagerFactory.
     */
    public static LocationControllerFactory create(ServiceModule module, Provider<MapManager> mapManagerProvider, Provider<MapView> mapProvider, Provider<Context> contextProvider, Provider<DefaultSettingsStore> settingsProvider, Provider<SpeedGate> locationProvider, Provider<PositionSnapper> locationSourceProvider, Provider<SnapResultFactory> sourceProvider, Provider<RouteSnapper> routeSnapperProvider, Provider<RouteTracker> listenerProvider) {
        return new LocationControllerFactory(module, mapManagerProvider, mapProvider, contextProvider, settingsProvider, locationProvider, locationSourceProvider, sourceProvider, routeSnapperProvider, listenerProvider);
    }
}

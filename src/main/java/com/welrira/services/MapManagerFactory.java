package com.welrira.services;

import android.content.Context;

import com.welrira.prefs.CryptoFactory;
import com.welrira.services.core.NearbyCarParksRequester;
import com.welrira.services.core.RoamingListener;
import com.welrira.services.location.LocationSource;
import com.welrira.services.map.DiskTileCache;
import com.welrira.services.map.MapManager;
import com.welrira.services.map.MapWorker;
import com.welrira.services.map.TileRequestProvider;
import com.welrira.services.navigation.RouteNavigator;
import com.welrira.services.navigation.UiStateEnabled;
import com.welrira.settings.DefaultSettingsStore;
import com.welrira.j.contracts.MapController;
import com.welrira.ui.model.PercentModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Dagger factory for MapManager, which has fifteen dependencies. Two DiskTileCache providers and
 * two MapController providers are passed in a fixed order.
 */
public final class MapManagerFactory implements Factory {
    private final ServiceModule module;

    private final Provider<Context> contextProvider;
    private final Provider<DefaultSettingsStore> settingsProvider;
    private final Provider<CryptoFactory> listenerProvider;
    private final Provider<RoamingListener> coreProvider;
    private final Provider<MapWorker> mapWorkerProvider;
    private final Provider<RouteNavigator> navigationProvider;
    private final Provider<LocationSource> rendererProvider;
    private final Provider<NearbyCarParksRequester> coreAgentProvider;
    /**
     * Both this provider and mapProvider2 have the same type, so the compiler cannot catch them
     * being swapped. The order must match the MapManager constructor's parameter positions.
     */
    private final Provider<DiskTileCache> mapProvider;
    private final Provider<DiskTileCache> mapProvider2;
    /**
     * Both this provider and accountProvider2 are MapController providers, so swapping them would
     * compile without error. Their order here must match the constructor positions.
     */
    private final Provider<MapController> accountProvider;
    private final Provider<MapController> accountProvider2;
    private final Provider<PercentModel> modelProvider;
    private final Provider<TileRequestProvider> mapStorageProvider;
    private final Provider<UiStateEnabled> navigationProvider2;

    @Override
    public final Object get() {
        // The dependencies are resolved one by one in constructor order. Any provider that throws
        // aborts the whole construction, and no MapManager is returned.
        Context context = this.contextProvider.get();
        DefaultSettingsStore settings = this.settingsProvider.get();
        CryptoFactory cryptoFactory = this.listenerProvider.get();
        RoamingListener roamingListener = this.coreProvider.get();
        MapWorker mapWorker = this.mapWorkerProvider.get();
        RouteNavigator routeNavigator = this.navigationProvider.get();
        LocationSource locationSource = this.rendererProvider.get();
        NearbyCarParksRequester carParksRequester = this.coreAgentProvider.get();
        DiskTileCache tileCache = this.mapProvider.get();
        DiskTileCache tileCache2 = this.mapProvider2.get();
        MapController mapController = this.accountProvider.get();
        MapController mapController2 = this.accountProvider2.get();
        PercentModel percentModel = this.modelProvider.get();
        TileRequestProvider tileRequestProvider = this.mapStorageProvider.get();
        UiStateEnabled uiStateEnabled = this.navigationProvider2.get();
        // The arguments are passed positionally. tileCache comes before tileCache2, and
        // mapController comes before mapController2.
        MapManager mapManager = new MapManager(context, settings, cryptoFactory, roamingListener, mapWorker, routeNavigator, locationSource, carParksRequester, tileCache, tileCache2, mapController, mapController2, percentModel, tileRequestProvider, uiStateEnabled);
        return Preconditions.checkNotNull(mapManager, "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * The parameter order must match the generated component's create() call. Same-typed pairs
     * make a reordering here compile silently.
     */
    private MapManagerFactory(ServiceModule module, Provider<Context> contextProvider, Provider<DefaultSettingsStore> settingsProvider, Provider<CryptoFactory> listenerProvider, Provider<RoamingListener> coreProvider, Provider<MapWorker> mapWorkerProvider, Provider<RouteNavigator> navigationProvider, Provider<LocationSource> rendererProvider, Provider<NearbyCarParksRequester> coreAgentProvider, Provider<DiskTileCache> mapProvider, Provider<DiskTileCache> mapProvider2, Provider<MapController> accountProvider, Provider<MapController> accountProvider2, Provider<PercentModel> modelProvider, Provider<TileRequestProvider> mapStorageProvider, Provider<UiStateEnabled> navigationProvider2) {
        this.module = module;
        this.contextProvider = contextProvider;
        this.settingsProvider = settingsProvider;
        this.listenerProvider = listenerProvider;
        this.coreProvider = coreProvider;
        this.mapWorkerProvider = mapWorkerProvider;
        this.navigationProvider = navigationProvider;
        this.rendererProvider = rendererProvider;
        this.coreAgentProvider = coreAgentProvider;
        this.mapProvider = mapProvider;
        this.mapProvider2 = mapProvider2;
        this.accountProvider = accountProvider;
        this.accountProvider2 = accountProvider2;
        this.modelProvider = modelProvider;
        this.mapStorageProvider = mapStorageProvider;
        this.navigationProvider2 = navigationProvider2;
    }

    public static MapManagerFactory create(ServiceModule module, Provider<Context> contextProvider, Provider<DefaultSettingsStore> settingsProvider, Provider<CryptoFactory> listenerProvider, Provider<RoamingListener> coreProvider, Provider<MapWorker> mapWorkerProvider, Provider<RouteNavigator> navigationProvider, Provider<LocationSource> rendererProvider, Provider<NearbyCarParksRequester> coreAgentProvider, Provider<DiskTileCache> mapProvider, Provider<DiskTileCache> mapProvider2, Provider<MapController> accountProvider, Provider<MapController> accountProvider2, Provider<PercentModel> modelProvider, Provider<TileRequestProvider> mapStorageProvider, Provider<UiStateEnabled> navigationProvider2) {
        return new MapManagerFactory(module, contextProvider, settingsProvider, listenerProvider, coreProvider, mapWorkerProvider, navigationProvider, rendererProvider, coreAgentProvider, mapProvider, mapProvider2, accountProvider, accountProvider2, modelProvider, mapStorageProvider, navigationProvider2);
    }
}

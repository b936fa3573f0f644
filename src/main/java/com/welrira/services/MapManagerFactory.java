/*
 * Builds a MapManager from fifteen collaborators, among them a Context, the settings store, a
 * CryptoFactory, a MapWorker, a RouteNavigator, a LocationSource, two DiskTileCache instances and
 * two MapController instances. get() resolves every provider once per call in constructor order
 * and passes the results positionally, so each call yields a new MapManager. Two pairs share a
 * type, so their correctness rests on argument position rather than on the compiler. In each of
 * these pairs, the simplified member precedes the regular one in the fields, the constructor and
 * create.
 */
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

public final class MapManagerFactory implements Factory {
    private final ServiceModule module;

    private final Provider<Context> contextProvider;
    private final Provider<DefaultSettingsStore> settingsProvider;
    /**
     * Supplies the CryptoFactory, which is passed third to MapManager.
     */
    private final Provider<CryptoFactory> listenerProvider;
    /**
     * Supplies the RoamingListener, which is passed fourth.
     */
    private final Provider<RoamingListener> coreProvider;
    /**
     * Supplies the MapWorker, which is passed fifth.
     */
    private final Provider<MapWorker> mapWorkerProvider;
    /**
     * Supplies the RouteNavigator, which is passed sixth.
     */
    private final Provider<RouteNavigator> navigationProvider;
    /**
     * Supplies the LocationSource, which is passed seventh.
     */
    private final Provider<LocationSource> rendererProvider;
    /**
     * Supplies the NearbyCarParksRequester, which is passed eighth, immediately before the two
     * tile caches.
     */
    private final Provider<NearbyCarParksRequester> coreAgentProvider;
    /**
     * Both this provider and regularTileCacheProvider have the same type, so the compiler cannot catch them
     * being swapped. The order must match the MapManager constructor's parameter positions.
     */
    private final Provider<DiskTileCache> simplifiedTileCacheProvider;
    /**
     * Supplies the regular tile cache, which is passed tenth, right after the simplified cache in
     * ninth place.
     */
    private final Provider<DiskTileCache> regularTileCacheProvider;
    /**
     * Both this provider and regularMapControllerProvider are MapController providers, so swapping them would
     * compile without error. Their order here must match the constructor positions.
     */
    private final Provider<MapController> simplifiedMapControllerProvider;
    /**
     * Supplies the regular MapController, which is passed twelfth, after the simplified controller
     * in eleventh place.
     */
    private final Provider<MapController> regularMapControllerProvider;
    /**
     * Supplies the PercentModel, which is passed thirteenth.
     */
    private final Provider<PercentModel> modelProvider;
    /**
     * Supplies the TileRequestProvider, which is passed fourteenth.
     */
    private final Provider<TileRequestProvider> mapStorageProvider;
    /**
     * Supplies the UiStateEnabled value, which is passed fifteenth and last.
     */
    private final Provider<UiStateEnabled> uiStateProvider;

    @Override
    public final Object get() {
        // Providers are asked one at a time. An exception from any of them ends get() before
        // MapManager is constructed, and the later providers are never called.
        Context context = this.contextProvider.get();
        DefaultSettingsStore settings = this.settingsProvider.get();
        CryptoFactory cryptoFactory = this.listenerProvider.get();
        RoamingListener roamingListener = this.coreProvider.get();
        MapWorker mapWorker = this.mapWorkerProvider.get();
        RouteNavigator routeNavigator = this.navigationProvider.get();
        LocationSource locationSource = this.rendererProvider.get();
        NearbyCarParksRequester carParksRequester = this.coreAgentProvider.get();
        // The four same-typed values are read in this order: simplified cache, regular cache,
        // simplified controller, regular controller. This matches constructor positions nine
        // through twelve.
        DiskTileCache simplifiedTileCache = this.simplifiedTileCacheProvider.get();
        DiskTileCache regularTileCache = this.regularTileCacheProvider.get();
        MapController simplifiedMapController = this.simplifiedMapControllerProvider.get();
        MapController regularMapController = this.regularMapControllerProvider.get();
        PercentModel percentModel = this.modelProvider.get();
        TileRequestProvider tileRequestProvider = this.mapStorageProvider.get();
        UiStateEnabled uiStateEnabled = this.uiStateProvider.get();
        // The arguments are passed positionally. simplifiedTileCache comes before regularTileCache, and
        // simplifiedMapController comes before regularMapController.
        MapManager mapManager = new MapManager(context, settings, cryptoFactory, roamingListener, mapWorker, routeNavigator, locationSource, carParksRequester, simplifiedTileCache, regularTileCache, simplifiedMapController, regularMapController, percentModel, tileRequestProvider, uiStateEnabled);
        // mapManager comes from new, so this check does not throw and returns the same object.
        return Preconditions.checkNotNull(mapManager, "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Assigns each provider to the field of the same role, with no null checks. A null provider
     * shows up only as a NullPointerException inside get().
     */
    private MapManagerFactory(ServiceModule module, Provider<Context> contextProvider, Provider<DefaultSettingsStore> settingsProvider, Provider<CryptoFactory> listenerProvider, Provider<RoamingListener> coreProvider, Provider<MapWorker> mapWorkerProvider, Provider<RouteNavigator> navigationProvider, Provider<LocationSource> rendererProvider, Provider<NearbyCarParksRequester> coreAgentProvider, Provider<DiskTileCache> simplifiedTileCacheProvider, Provider<DiskTileCache> regularTileCacheProvider, Provider<MapController> simplifiedMapControllerProvider, Provider<MapController> regularMapControllerProvider, Provider<PercentModel> modelProvider, Provider<TileRequestProvider> mapStorageProvider, Provider<UiStateEnabled> uiStateProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
        this.settingsProvider = settingsProvider;
        this.listenerProvider = listenerProvider;
        this.coreProvider = coreProvider;
        this.mapWorkerProvider = mapWorkerProvider;
        this.navigationProvider = navigationProvider;
        this.rendererProvider = rendererProvider;
        this.coreAgentProvider = coreAgentProvider;
        this.simplifiedTileCacheProvider = simplifiedTileCacheProvider;
        this.regularTileCacheProvider = regularTileCacheProvider;
        this.simplifiedMapControllerProvider = simplifiedMapControllerProvider;
        this.regularMapControllerProvider = regularMapControllerProvider;
        this.modelProvider = modelProvider;
        this.mapStorageProvider = mapStorageProvider;
        this.uiStateProvider = uiStateProvider;
    }

    /**
     * Takes sixteen arguments: module, then the fifteen providers in MapManager constructor order.
     * For example, a caller that passes the regular tile cache provider ninth and the simplified
     * one tenth compiles cleanly. The built MapManager then receives the two caches in swapped
     * roles.
     */
    public static MapManagerFactory create(ServiceModule module, Provider<Context> contextProvider, Provider<DefaultSettingsStore> settingsProvider, Provider<CryptoFactory> listenerProvider, Provider<RoamingListener> coreProvider, Provider<MapWorker> mapWorkerProvider, Provider<RouteNavigator> navigationProvider, Provider<LocationSource> rendererProvider, Provider<NearbyCarParksRequester> coreAgentProvider, Provider<DiskTileCache> simplifiedTileCacheProvider, Provider<DiskTileCache> regularTileCacheProvider, Provider<MapController> simplifiedMapControllerProvider, Provider<MapController> regularMapControllerProvider, Provider<PercentModel> modelProvider, Provider<TileRequestProvider> mapStorageProvider, Provider<UiStateEnabled> uiStateProvider) {
        return new MapManagerFactory(module, contextProvider, settingsProvider, listenerProvider, coreProvider, mapWorkerProvider, navigationProvider, rendererProvider, coreAgentProvider, simplifiedTileCacheProvider, regularTileCacheProvider, simplifiedMapControllerProvider, regularMapControllerProvider, modelProvider, mapStorageProvider, uiStateProvider);
    }
}

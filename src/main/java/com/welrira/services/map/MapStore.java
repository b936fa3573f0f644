/*
 * Keeps the in-memory tile layers for each map detail level and the per-level sets of tile codes
 * still waiting to be downloaded. apply() takes the view's level and bounds, snaps the level to
 * one that exists, queues disk loads and reports whether any tiles are still pending.
 * createRequest() later turns those pending sets into network requests. Loaded chunks come back
 * through onMapChunk, which stores the tile and removes it from the pending set. Two locks are in
 * use: this object guards the pending sets, and fuelPortPointerMapView keeps mapData and
 * currentLvl consistent as a pair.
 */
package com.welrira.services.map;

import android.util.SparseArray;

import com.pellevio.geom.FPSphericalProjection;
import com.welrira.datamodel.GeoLocation;
import com.welrira.datamodel.KeyFilter;
import com.welrira.datamodel.maps.Bounds;
import com.welrira.datamodel.maps.compact.FullTile;
import com.welrira.datamodel.maps.compact.LruDatamodelCache;
import com.welrira.datamodel.maps.compact.PointPair;
import com.welrira.datamodel.maps.compact.TileId;
import com.welrira.datamodel.maps.compact.TileLayer;
import com.welrira.datamodel.maps.compact.TileStore;
import com.welrira.jobs.CancelableJob;
import com.welrira.j.contracts.MapController;
import com.welrira.net.protocol.request.MapTilesRequest;
import com.welrira.settings.DefaultSettingsStore;
import com.welrira.settings.RegistryKey;
import com.welrira.settings.RegistryKeys;
import com.welrira.settings.SettingsStore;
import com.welrira.ui.map.TileLoadListener;
import com.welrira.utils.IntSortedSet;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public final class MapStore implements MapController {
    private final DefaultSettingsStore settings;
    /**
     * Pending tile codes per level, created lazily by getStore. onMapSegment adds to them and
     * onMapChunk removes from them; every access happens under the lock on this object.
     */
    private final Map<Byte, IntSortedSet> removeTileIds;
    private final DiskTileCache dataLoader;
    private final MapItemFilter filter;
    private final TileStore cache;
    private final SparseArray<TileLayer> zoomListMap;
    private Bounds mapData;
    /**
     * Level actually chosen by the last apply(), which can differ from the requested one;
     * getCurrentLayer reads it.
     */
    private volatile byte lastLevel;
    /**
     * Requested level after apply() snaps it to an existing layer; it is read together with
     * mapData under fuelPortPointerMapView.
     */
    private volatile byte currentLvl;
    private final Object fuelPortPointerMapView = new Object();
    private TileLoadListener uiListener;
    private volatile boolean verboseBuildings;

    @Override
    public final void onChanged(DefaultSettingsStore store, RegistryKeys key) {
        DefaultSettingsStore storeEnc = store;
        RegistryKeys keyEnc = key;
        if (RegistryKeys.VERBOSE_BUILDINGS.equals(keyEnc))
            this.verboseBuildings = storeEnc.getBoolean(keyEnc);
    }

    public MapStore(DefaultSettingsStore settings, DiskTileCache loader, MapItemFilter filter) {
        this.settings = settings;
        this.verboseBuildings = settings.getBoolean(RegistryKeys.VERBOSE_BUILDINGS);
        this.dataLoader = loader;
        this.filter = filter;

        this.removeTileIds = new TreeMap<Byte, IntSortedSet>();

        this.cache = new LruDatamodelCache();
        this.zoomListMap = new SparseArray<TileLayer>();

        // Builds one TileLayer per level for this loader's mode, all sharing the same LRU cache.
        for (MapLevel level : MapLevel.levelsFor(loader.simple)) {
            byte levelKey = level.id;
            TileLayer layer = new TileLayer(levelKey, this.cache);
            this.zoomListMap.put(levelKey, layer);
        }

        this.currentLvl = 16;

        this.lastLevel = currentLvl;
        // The store registers itself as a settings listener only after every field is set, so
        // onChanged never sees a half-built object.
        this.settings.addListener(this);
    }

    @Override
    public final synchronized void onMapChunk(FullTile mapTile) {
        TileId id = mapTile.tileId;
        byte level = id.level;

        zoomListMap.get(level).putTile(mapTile);
        if (uiListener != null) uiListener.onTileLoaded(mapTile.tileId);
        IntSortedSet set = this.getStore(level);
        set.remove(id.code);
    }

    @Override
    public synchronized final void onMapSegment(TileId id) {
        if (filter == null || filter.accepts(id)) {
            getStore(id.level).add(id.code);
        }
    }

    /**
     * Returns the pending set for a level, creating and registering an empty one on first use, so
     * callers never get null.
     */
    final synchronized IntSortedSet getStore(byte levelKey) {
        IntSortedSet removeTile = this.removeTileIds.get(levelKey);

        if (removeTile == null) {
            this.removeTileIds.put(levelKey, removeTile = new IntSortedSet());
        }

        return removeTile;
    }

    /**
     * Ustawia poziom szczegółowości kafelków dla podanego obszaru, zapisuje w buforze
     * poziom do wyświetlenia i zleca wczytanie kafelków z dysku.
     *
     * @return true = są jeszcze kafelki do ściągnięcia
     */
    @Override
    public final boolean apply(byte[] levelBuffer, Bounds data) {
        byte level = levelBuffer[0];

        // Snaps the requested level to an existing layer: it first steps down, and if it reaches 0
        // it steps up. For example, with layers {8,12,16}, a request of 14 becomes 12 and a
        // request of 3 becomes 8.
        while (this.zoomListMap.indexOfKey(level) < 0 && level > 0) {
            --level;
        }

        if (level == 0) {
            do {
                ++level;
            } while (this.zoomListMap.indexOfKey(level) < 0 && level <= 16);
        }

        // Both values are written under one lock so createRequest never pairs new bounds with an
        // old level.
        synchronized (fuelPortPointerMapView) {
            mapData = data;
            this.currentLvl = level;
        }

        TileLayer layer = this.zoomListMap.get(level);
        int[] tileIds = layer.tileIdsFor(data);
        // Only the first size entries of tileIds are used after filtering; the for loop below
        // loads exactly that prefix.
        int size = layer.filterTiles(tileIds, this.dataLoader);
        byte resultLevel = level;

        // When the filter keeps every tile of the view, it looks for another level that already
        // has data to show in the meantime. It breaks on the first lower level with data.
        // Otherwise it falls back to the last higher level seen, if that level has data.
        if (size == tileIds.length) {
            byte higherLevel = -128;
            boolean found = false;

            for (MapLevel mapLevel : MapLevel.levelsFor(this.dataLoader.simple)) {
                byte testedLevel = mapLevel.id;

                if (testedLevel > level) {
                    higherLevel = testedLevel;
                } else if (testedLevel < level) {
                    if (hasMoreLevelData(testedLevel, data)) {
                        resultLevel = testedLevel;
                        found = true;
                        break;
                    }
                }
            }

            if (!found && higherLevel > 0 && hasMoreLevelData(higherLevel, data)) {
                resultLevel = higherLevel;
            }
        }

        // The chosen display level goes back to the caller through levelBuffer[0], while the disk
        // loads below still use the snapped level.
        lastLevel = resultLevel;
        levelBuffer[0] = lastLevel;

        // Each kept tile is requested from disk with this store as listener, and the isMissing
        // flag is passed along to the loader.
        for (int i = 0; i < size; ++i) {
            int code = tileIds[i];
            TileId tileId = new TileId(code, level);
            final boolean t = layer.isMissing(code);
            this.dataLoader.loadTile(tileId, t, this);
        }

        // Returns true while any level, not only the current one, still has pending codes.
        synchronized (this) {
            for (IntSortedSet removeTile : removeTileIds.values()) {
                if (!removeTile.isEmpty()) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Sprawdza, czy na danym poziomie szczegółowości są dostępne dane dla obszaru;
     * kafelki istniejące na dysku zleca do wczytania.
     *
     * @param levelFilter poziom szczegółowości
     * @param dataFilter Bounds
     *
     * @return true = część kafelków jest już załadowana albo istnieje na dysku
     */
    private boolean hasMoreLevelData(byte levelFilter, Bounds dataFilter) {
        // Packs the codes that are missing from the layer into the front of usedTiles, with k as
        // their count.
        TileLayer imageSets = this.zoomListMap.get(levelFilter);
        int[] usedTiles = imageSets.tileIdsFor(dataFilter);
        boolean hasMore = false;
        int k = 0;

        for (int ai : usedTiles) {
            if (imageSets.isMissing(ai)) {
                usedTiles[k++] = ai;
            }
        }

        if (k > 0) {
            // This listener ignores segment notices, so tiles found on disk here never enter the
            // pending sets; chunks still reach onMapChunk through the forwarded store.
            ForwardingListener useless = new ForwardingListener(this) {
                @Override
                public void onMapSegment(TileId id) {
                }
            };

            Collection<TileId> result = this.dataLoader.existingTiles(imageSets.level, usedTiles);

            for (TileId e : result) {
                this.dataLoader.loadTile(e, true, useless);
            }

            hasMore = !result.isEmpty();
        }

        // True when at least one tile of the area is already in memory (k is below the array
        // length) or the disk holds some of the missing ones.
        return usedTiles.length > k || hasMore;
    }

    protected final MapTilesRequest createRequest() {
        Bounds mapData;
        byte level;

        // Takes a consistent snapshot of the bounds and level that apply() last set.
        synchronized (this.fuelPortPointerMapView) {
            mapData = this.mapData;
            level = this.currentLvl;
        }

        return nextRequest(mapData, level);
    }

    /**
     * Generuje kolejny request postaci zbioru kafelków do załadowania
     * jeszcze nie ściągniętych albo zwraca null - jeżeli cache załadowany.
     *
     * @return null = brak kafelków do załadowania
     */
    private MapTilesRequest nextRequest(Bounds data, byte currentLevel) {
        // Looked up before the level can switch below; it is only used in the branch that stays on
        // the current level.
        TileLayer imageSets = zoomListMap.get(currentLevel);
        int[] tiles;

        synchronized (this) {
            IntSortedSet removeTile = getStore(currentLevel);

            // If the current level has nothing pending, it drains the first non-empty set in
            // ascending level order, without any bounds filtering, and the request is built for
            // that level instead.
            if (removeTile.isEmpty()) {
                boolean found = false;

                for (Map.Entry<Byte, IntSortedSet> entry : removeTileIds.entrySet()) {
                    IntSortedSet ts = entry.getValue();
                    if (!ts.isEmpty()) {
                        removeTile = ts;
                        currentLevel = entry.getKey();
                        found = true;
                        break;
                    }
                }

                if (!found) {
                    return null;
                }
            } else {
                // Otherwise it keeps only pending codes that lie inside the current bounds and
                // pass filterTiles. The whole pending set is then emptied, so tiles outside the
                // view are dropped rather than requested later.
                IntSortedSet pending = removeTile;
                removeTile = new IntSortedSet();
                int[] usedTiles = imageSets.tileIdsFor(data);
                int index = imageSets.filterTiles(usedTiles, this.dataLoader);
                for (int i = 0; i < index; ++i) {
                    int ai = usedTiles[i];
                    if (pending.contains(ai)) {
                        removeTile.add(ai);
                    }
                }

                pending.values = new int[0];
            }

            if (removeTile.isEmpty()) {
                return null;
            }

            // The chosen set is emptied after copying, so the same codes are not handed out twice.
            tiles = removeTile.toArray();
            removeTile.values = new int[0];
        }

        return new MapTilesRequest(tiles, currentLevel, this.dataLoader.getSimple());
    }

    @Override
    public final TileLayer getCurrentLayer() {
        return this.getLayer(lastLevel);
    }

    @Override
    public final TileLayer getLayer(byte levelKey) {
        return this.zoomListMap.get(levelKey);
    }

    @Override
    public final void reset() {
        this.cache.clear();
    }

    @Override
    public final void shutdown() {
        this.settings.removeListener(this);
        DiskTileCache loader = this.dataLoader;
        loader.executor.shutdown();
        loader.cleaner.interrupt();
        this.reset();
    }

    @Override
    public final CancelableJob<Void> refresh() {
        RefreshJob task = new RefreshJob(this, Objects.requireNonNull(this.dataLoader), this);
        return task;
    }

    @Override
    public final void stop() {
        this.dataLoader.cleaning = false;
    }

    @Override
    public final void load(GeoLocation[] points, MapWorker worker, int screenDensity) {
        TileLoader loader = new TileLoader(new TileLoader.Host() {
            @Override
            public IntSortedSet getTileSet(byte level) {
                return MapStore.this.getStore(level);
            }

            @Override
            public void putTile(FullTile tile) {
                MapStore.this.onMapChunk(tile);
            }

            @Override
            public MapSegmentListener getListener() {
                return MapStore.this;
            }
        }, dataLoader, zoomListMap, worker);

        List<MapLevel> levels = loader.levels;

        // The box half-size is measured in tiles: half the screen density.
        double radius = 0.5D * (double) screenDensity;
        int tileCount = 0;

        for (int i = 0; i < levels.size(); ++i) {
            MapLevel level = levels.get(i);
            byte levelId = level.id;
            // Tile size comes from the next level in the list, or from the last level for the
            // final entry.
            MapLevel prevLevel = levels.get(Math.min(i + 1, levels.size() - 1));
            // Parsed as 1 << (32 - pageSize); for example, pageSize 24 gives 256 tiles per axis.
            // With screenDensity 2 the patches are 180/256 = 0.703125 degrees of latitude and
            // 1.40625 degrees of longitude.
            int tilesPerAxis = 1 << 32 - prevLevel.pageSize;
            double latitudePatch = radius * (180D / (double) tilesPerAxis);
            double longitudePatch = radius * (360D / (double) tilesPerAxis);
            int[] tiles = null;

            // Tile ids of every point are concatenated into one array before the set is built.
            for (GeoLocation p : points) {
                PointPair bounds = FPSphericalProjection.getBoundingBox(p, longitudePatch, latitudePatch);
                TileLayer layer = loader.tileSets.get(levelId);
                int[] consistentTiles = layer.tileIdsFor(bounds);
                if (tiles != null) {
                    int[] mergedIds = new int[tiles.length + consistentTiles.length];
                    System.arraycopy(tiles, 0, mergedIds, 0, tiles.length);
                    System.arraycopy(consistentTiles, 0, mergedIds, tiles.length, consistentTiles.length);
                    consistentTiles = mergedIds;
                }

                tiles = consistentTiles;
            }

            IntSortedSet set = new IntSortedSet(tiles);
            loader.workers.put(levelId, set);
            // The total is summed over the built sets and sets the expected work for the callback.
            tileCount += set.values.length;
        }

        LevelStepCallback callback = new LevelStepCallback(loader, loader.host.getListener(), tileCount);
        loader.loadFirst(loader.levels, loader.workers, callback);
    }

    @Override
    public final byte getType() {
        return currentLvl;
    }

    @Override
    public final KeyFilter getStatus() {
        return this.dataLoader;
    }

    @Override
    public final void release() {
        DiskTileCache loader = this.dataLoader;
        loader.deleteRecursive(loader.cacheDir);
    }

    @Override
    public final void setListener(TileLoadListener listener) {
        this.uiListener = listener;
    }
}

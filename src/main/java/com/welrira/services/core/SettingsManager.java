/*
 * Holds the app's storage-backed managers and synchronizes favorites, route history, stored routes
 * and application settings with the server. Stores report changes through onChanged, which queues
 * a BindingTask for the matching ManagerBinding on the executor. Outside reset, synchronize first
 * sends a hashes-only request and compares the reply's hashes with local ones in a SyncPlan. It
 * then sends a second request with the differing data, or sends that request alone on reset, and
 * writes the reply back into the managers. The executor and most manager fields are assigned
 * outside the constructor and must be set before these methods run.
 */
package com.welrira.services.core;

import android.content.Context;

import com.welrira.bluetooth.BluetoothNameResolver;
import com.welrira.exceptions.RemoteServiceException;
import com.welrira.model.FavoritesService;
import com.welrira.model.storage.PropertyBag;
import com.welrira.model.stats.RouteHistoryManager;
import com.welrira.net.protocol.Packet;
import com.welrira.net.protocol.errors.FavoritesSyncResponse;
import com.welrira.net.protocol.objects.DestinationEntry;
import com.welrira.net.protocol.objects.FavoriteLocationList;
import com.welrira.net.protocol.objects.FeatureSettings;
import com.welrira.net.protocol.objects.ContentHash;
import com.welrira.net.protocol.objects.RouteDestinations;
import com.welrira.net.protocol.objects.StoredDeclarationList;
import com.welrira.net.protocol.request.FavoritesSyncRequest;
import com.welrira.services.core.logs.ClientEventLogger;
import com.welrira.services.core.logs.LogCategory;
import com.welrira.services.mediacache.MediaCacheManager;
import com.welrira.services.messages.NotificationMessages;
import com.welrira.services.remote.RemoteConnection;
import com.welrira.settings.DefaultSettingsStore;
import com.welrira.settings.RegistryKeys;
import com.welrira.settings.SettingsSynchronizer;
import com.welrira.utils.ListLimiter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

public final class SettingsManager implements RouteStore.StoreListener {

    /**
     * HASH_ONLY means a request with hashes but no data; each other mode selects one data set to
     * send.
     */
    private enum SynchronizationModeType {
        FAVORITES,
        ROUTES_HISTORY,
        STORED_ROUTES,
        APPLICATION_SETTINGS,
        HASH_ONLY,
    }

    private final class SyncPlan {
        /**
         * buildSyncRequest visits these in insertion order. Neither constructor mixes HASH_ONLY
         * with other modes.
         */
        final List<SynchronizationModeType> modes = new ArrayList<>();

        /**
         * Used for the first, hashes-only round, and when the server's reply is not a
         * FavoritesSyncResponse.
         */
        SyncPlan() {
            modes.add(SynchronizationModeType.HASH_ONLY);
        }

        /**
         * Each remote/local pair is compared symmetrically. Differing hashes add a mode, and so
         * does a hash on one side with null on the other; two nulls add none. Example: favorites
         * differ and the other three match, so modes is [FAVORITES].
         */
        SyncPlan(
                ContentHash remoteFavoritesHash,
                ContentHash localFavoritesHash,
                ContentHash remoteRouteHistoryHash,
                ContentHash localRouteHistoryHash,
                ContentHash remoteStoredRoutesHash,
                ContentHash localStoredRoutesHash,
                ContentHash remoteSettingsHash,
                ContentHash localSettingsHash
            ) {

            // Favorites are compared both ways, so a hash on either side that differs from the
            // other (or is null there) triggers an upload.
            if ((remoteFavoritesHash != null && !remoteFavoritesHash.equals(localFavoritesHash)) || (localFavoritesHash != null && !localFavoritesHash.equals(remoteFavoritesHash))) {
                this.modes.add(SynchronizationModeType.FAVORITES);
            }
            if ((remoteRouteHistoryHash != null && !remoteRouteHistoryHash.equals(localRouteHistoryHash)) || (localRouteHistoryHash != null && !localRouteHistoryHash.equals(remoteRouteHistoryHash))) {
                this.modes.add(SynchronizationModeType.ROUTES_HISTORY);
            }
            if ((remoteStoredRoutesHash != null && !remoteStoredRoutesHash.equals(localStoredRoutesHash)) || (localStoredRoutesHash != null && !localStoredRoutesHash.equals(remoteStoredRoutesHash))) {
                this.modes.add(SynchronizationModeType.STORED_ROUTES);
            }
            if ((remoteSettingsHash != null && !remoteSettingsHash.equals(localSettingsHash)) || (localSettingsHash != null && !localSettingsHash.equals(remoteSettingsHash))) {
                this.modes.add(SynchronizationModeType.APPLICATION_SETTINGS);
            }

            // When all four pairs match or are both null, HASH_ONLY is added, and synchronize then
            // skips the second request.
            if (this.modes.isEmpty()) {
                this.modes.add(SynchronizationModeType.HASH_ONLY);
            }
        }

    }


	/**
	 * Assigned outside the constructor; onChanged and shutdown dereference it.
	 */
	ExecutorService executor;
	final Context context;
	SettingsSynchronizer settings;
	LightPredictionManager lightPrediction;
	public FavoritesService userLocations;
	public FilterStateService categoryFilter;
	public NotificationMessages serverMessages;
	public RouteHistoryManager routeHistory;
	MediaCacheManager mediaCache;
	public DrivingStatsManager drivingStats;
	public NetworkTransferService transferData;
	public CompactMapService remoteData;
	public RouteRepository storedRoutes;

    public VoiceSampleStore voiceData;

	final String[] locales;
	final StorageFactory storageFactory;
    public ConfigService driveImage;
    final BluetoothNameResolver bluetooth;

    final DefaultSettingsStore registry;

    public SettingsManager(Context context, String[] locales, StorageFactory storageFactory, DefaultSettingsStore registry, BluetoothNameResolver bluetooth) {
		this.context = context;
		this.locales = locales;
		this.storageFactory = storageFactory;
        this.registry = registry;
        this.bluetooth = bluetooth;
    }

    @Override
	public synchronized void onChanged(RouteStore helper, PropertyBag.PropertyBagProvider provider) {
		// fromInstance throws IllegalArgumentException for a store class with no binding, before
		// anything is queued.
		final BindingTask task = new BindingTask(this, ManagerBinding.fromInstance(helper), provider);
		// After shutdown, changes are dropped rather than submitted, since submit would reject
		// them. Both methods lock this object, so a submit cannot interleave with shutdown here.
		if (!this.executor.isShutdown()) {
			this.executor.submit(task);
		}
	}

	private synchronized FavoritesSyncRequest buildSyncRequest(SyncPlan plan, boolean reset) {
		final FavoritesSyncRequest syncRequest;

        // Reset wipes local stored routes, named, flagged and empty favorites, and route history.
        // It then sends one ContentHash (revision -1, empty bytes) in all four hash slots with no
        // data, ignoring the plan.
        if (reset) {
            this.storedRoutes.clearRoutes();
            this.userLocations.removeNamed();
            this.userLocations.removeFlagged();
            this.userLocations.removeEmpty();
            this.routeHistory.clearHistory();
            final ContentHash imageRevision = new ContentHash(null, Integer.valueOf(-1), new byte[0]);
            syncRequest = new FavoritesSyncRequest(imageRevision, null, imageRevision, null, imageRevision, null, imageRevision, null);
        } else {

            FavoriteLocationList destinationUpdate = null;
            RouteDestinations destinationDataUpdate = null;
            StoredDeclarationList declarationsUpdate = null;
            FeatureSettings settingsUpdate = null;

            // HASH_ONLY matches no case, so a hashes-only plan leaves all four data slots null.
            for (SynchronizationModeType mode : plan.modes) {
                switch (mode) {
                    case APPLICATION_SETTINGS:

                        boolean trafficEvents = this.settings.settings.getBoolean(RegistryKeys.SETTINGS_LIVE_TRIPS_MODE);
                        boolean insuranceAgreement = this.settings.settings.getBoolean(RegistryKeys.INDIVIDUAL_CT_AGREEMENT);
                        boolean bluetoothAutostart = this.settings.settings.getBoolean(RegistryKeys.BLUETOOTH_AUTOSTART_ENABLED);
                        // The stored device string passes through devicesCodec before it is sent.
                        String encodedDevices = this.settings.devicesCodec.resolveName(this.settings.settings.getString(RegistryKeys.BLUETOOTH_DEVICES));

                        settingsUpdate = new FeatureSettings(trafficEvents, insuranceAgreement, bluetoothAutostart, encodedDevices);
                        break;
                    case FAVORITES:

                        // A copy is sent, trimmed by ListLimiter only when it exceeds the
                        // favorites limit.
                        destinationUpdate = this.userLocations.store.copyForSync();

                        if (ListLimiter.exceedsFavoritesLimit(destinationUpdate)) {
                            destinationUpdate = ListLimiter.limitFavorites(destinationUpdate);
                        }

                        break;
                    case ROUTES_HISTORY:

                        destinationDataUpdate = this.routeHistory.history.getRoute();

                        boolean forceDestinationDataUpdate = false;

                        // History is trimmed by limitDestinations if any of three checks trips:
                        // more than 100 destinations, any entry older than 90 days, or any one
                        // destination with more than 150 entries. Example: 80 destinations, all
                        // entries recent, at most 150 per destination, are sent unchanged.
                        if (destinationDataUpdate.getDestinationList().size() > 100) {
                            forceDestinationDataUpdate = true;
                        } else {

                            // The cutoff is now minus 90 days; any entry timestamped before it
                            // forces trimming.
                            final long timestamp = new Date().getTime() - TimeUnit.DAYS.toMillis(90);
                            final Date oldestEntryDate = new Date(timestamp);

                            for (DestinationEntry entry : Arrays.asList(destinationDataUpdate.entries)) {
                                if (entry.getTimestamp().before(oldestEntryDate)) {
                                    forceDestinationDataUpdate = true;
                                    break;
                                }
                            }

                            if (!forceDestinationDataUpdate) {

                                final int destinationCount = destinationDataUpdate.getDestinationList().size();
                                final int entryCount = Arrays.asList(destinationDataUpdate.entries).size();

                                // One counter per destination, indexed by each entry's destIndex,
                                // which must be below the destination count.
                                final int[] perDestinationDestinationdCount = new int[destinationCount];

                                for (int i = 0; i < entryCount; ++i) {
                                    final DestinationEntry entry = Arrays.asList(destinationDataUpdate.entries).get(i);
                                    // The pre-increment counts the current entry, so the 151st
                                    // entry of one destination trips the check.
                                    if (++perDestinationDestinationdCount[entry.destIndex] > 150) {
                                        forceDestinationDataUpdate = true;
                                        break;
                                    }
                                }
                            }
                        }

                        if (forceDestinationDataUpdate) {
                            destinationDataUpdate = ListLimiter.limitDestinations(destinationDataUpdate);
                        }
                        break;
                    case STORED_ROUTES:

                        declarationsUpdate = this.storedRoutes.exportRoutes();
                        break;
                }
            }

            // All four hashes come from local state whether or not their data is sent; data slots
            // for unselected sets stay null.
            syncRequest = new FavoritesSyncRequest(
                this.userLocations.store.getHash(),
                destinationUpdate,
                this.routeHistory.history.getDate(),
                destinationDataUpdate,
                this.storedRoutes.store.getHash(),
                declarationsUpdate,
                this.settings.getHash(),
                settingsUpdate
            );

            // Point and entry counts log as 0 for any data slot left null.
            ClientEventLogger.getInstance().log(LogCategory.SYNCHRONIZATION, "Synchronization",
                "Prepared synchronisation request with favorites: %s(%d points), frequently used: %s(%d points/%d entries), routes: %s(%d routes)",
                syncRequest.getFavoritesHash(), syncRequest.getFavorites() != null ? syncRequest.getFavorites().items.length : 0,
                syncRequest.getRouteHistoryHash(), syncRequest.getRouteHistory() != null ? syncRequest.getRouteHistory().getDestinationList().size() : 0, syncRequest.getRouteHistory() != null ? syncRequest.getRouteHistory().entries.length : 0,
                syncRequest.getStoredDeclarationDataListHash(), syncRequest.getStoredDeclarationDataList() != null ? syncRequest.getStoredDeclarationDataList().size() : 0
            );
        }

        return syncRequest;
    }

	public final void synchronize(RemoteConnection remote, boolean reset) throws RemoteServiceException, IOException {
		// Stays HASH_ONLY on reset, where buildSyncRequest ignores it.
		SyncPlan plan = new SyncPlan();
        boolean send = true;

        if (!reset) {

            FavoritesSyncRequest request = this.buildSyncRequest(new SyncPlan(), reset);
            Packet response = remote.sendRequest(request);

            if (response instanceof FavoritesSyncResponse) {
                final FavoritesSyncResponse hashResponse = (FavoritesSyncResponse) response;

                final ContentHash newLocationsHash = hashResponse.getFavoritesHash();
                final ContentHash newDestinationDataHash = hashResponse.getRouteHistoryHash();
                final ContentHash newStoredRoutesHash = hashResponse.getDeclarationListHash();
                final ContentHash newSettingsHash = hashResponse.getSettingsHash();

                ClientEventLogger.getInstance().log(LogCategory.SYNCHRONIZATION, "Synchronization",
                    "Synchronization response with favorites: %s(%d points), frequently used: %s(%d points/%d entries), routes: %s(%d routes)",
                    hashResponse.getFavoritesHash(), hashResponse.getFavoritesUpdated() != null ? hashResponse.getFavoritesUpdated().items.length : 0,
                    hashResponse.getRouteHistoryHash(), hashResponse.getRouteHistoryUpdated() != null ? hashResponse.getRouteHistoryUpdated().getDestinationList().size() : 0, hashResponse.getRouteHistoryUpdated() != null ? hashResponse.getRouteHistoryUpdated().entries.length : 0,
                    hashResponse.getDeclarationListHash(), hashResponse.getDeclarationListUpdated() != null ? hashResponse.getDeclarationListUpdated().size() : 0
                );

                // When the server's route-history revision is below the local one, local history
                // takes the server's hash before the plan compares them.
                if (newDestinationDataHash != null && newDestinationDataHash.revision.intValue() < this.routeHistory.history.getDate().revision.intValue()) {
                    this.routeHistory.history.setHash(newDestinationDataHash);
                }

                // Remote hashes come from the reply; local ones are read after the possible
                // route-history hash change above.
                plan = new SyncPlan(newLocationsHash, this.userLocations.store.getHash(), newDestinationDataHash, this.routeHistory.history.getDate(), newStoredRoutesHash, this.storedRoutes.store.getHash(), newSettingsHash, this.settings.getHash());
            } else {
                plan = new SyncPlan();
            }

            // Nothing more is sent when the plan is only HASH_ONLY; a non-FavoritesSyncResponse reply also
            // ends here.
            send = !(plan.modes.contains(SynchronizationModeType.HASH_ONLY) && plan.modes.size() == 1);
        }

        // On reset, send is always true, so only this round runs and its reply is applied to the
        // just-cleared stores.
        if (send) {

            FavoritesSyncRequest request = this.buildSyncRequest(plan, reset);
            Packet response = remote.sendRequest(request);

            if (response instanceof FavoritesSyncResponse) {
                FavoritesSyncResponse hashResponse = (FavoritesSyncResponse) response;
                final FavoriteLocationList newLocations = hashResponse.getFavoritesUpdated();
                final RouteDestinations newDestinationData = hashResponse.getRouteHistoryUpdated();
                final StoredDeclarationList newStoredRoutes = hashResponse.getDeclarationListUpdated();
                final ContentHash newDestinationDataHash = hashResponse.getRouteHistoryHash();
                final FeatureSettings newSettings = hashResponse.getSettingsUpdated();

                int favorites = 0;
                int frequentlyUsedEntries = 0;
                int frequentlyUsedEntryPoints = 0;
                int routes = 0;

                // Each data set is applied only when the reply carries it. Route history also
                // needs its hash, and favorites and stored routes take their hashes from the
                // reply.
                if (newLocations != null) {
                    favorites = newLocations.items.length;
                    userLocations.setAll(newLocations, hashResponse.getFavoritesHash());
                }

                if (newDestinationData != null && newDestinationDataHash != null) {
                    frequentlyUsedEntries = newDestinationData.entries.length;
                    frequentlyUsedEntryPoints = newDestinationData.getDestinationList().size();
                    routeHistory.loadHistoryAndHash(newDestinationData, newDestinationDataHash);
                }

                if (newStoredRoutes != null) {
                    routes = newStoredRoutes.items.length;
                    storedRoutes.restoreState(hashResponse.getDeclarationListHash(), newStoredRoutes);
                }

                ClientEventLogger.getInstance().log(LogCategory.SYNCHRONIZATION, "Synchronization",
                    "Received %d favorite/recently used points (hash: %s), %d frequently used (%d entries, hash: %s), %d stored routes (hash: %s)",
                    favorites, hashResponse.getFavoritesHash(),
                    frequentlyUsedEntryPoints, frequentlyUsedEntries, newDestinationDataHash,
                    routes, hashResponse.getDeclarationListHash()
                    );

                // The settings hash and settings values are applied independently, so a reply may
                // update either one alone.
                if (hashResponse.getSettingsHash() != null) {
                    this.settings.setHash(hashResponse.getSettingsHash());
                }

                if (newSettings != null) {
                    this.settings.applyRemoteSettings(newSettings);
                }
            }
        }
    }

	public final synchronized void shutdown() {
		// Voice data stops first. executor.shutdown still lets queued BindingTasks run, but
		// onChanged queues nothing afterwards.
		voiceData.shutdown();
		this.executor.shutdown();
	}

	final void resetCaches() {
        // Reapplies the remote data's category setting to the filter and removes stale media
        // files; both managers must already be assigned.
        this.categoryFilter.applyResponse(this.remoteData.storage.getPlcCategory());
        this.mediaCache.removeStaleFiles();
	}

    /**
     * Creates and initializes PropertyBag storage per ManagerBinding; initStorage reports its
     * outcome as a boolean.
     */
    public interface StorageFactory {
		PropertyBag createStorage(Context context, ManagerBinding binding);
        boolean initStorage(Context context, ManagerBinding binding, PropertyBag.PropertyBagProvider propertyBagProvider);
	}
}

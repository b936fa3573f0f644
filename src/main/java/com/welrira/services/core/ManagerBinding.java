/*
 * Ties each RouteStore implementation class to the key under which its data is stored.
 * fromInstance maps a store object back to its binding. SettingsManager.onChanged uses this when a
 * store reports a change, and StorageFactory receives bindings when creating storage.
 */
package com.welrira.services.core;

import com.welrira.model.FavoritesService;
import com.welrira.model.stats.RouteHistoryManager;
import com.welrira.services.mediacache.MediaCacheManager;
import com.welrira.services.messages.NotificationMessages;
import com.welrira.settings.SettingsSynchronizer;

public enum ManagerBinding {

    USER_LOCATIONS(FavoritesService.class, "user_locations"),
    CATEGORY_FILTER(FilterStateService.class, "category_filter"),
    SERVER_MESSAGES(NotificationMessages.class, "server_messages"),
    ROUTE_HISTORY(RouteHistoryManager.class, "route_history"),
    VOICE_DATA(VoiceSampleStore.class, "voice_data"),
    DRIVING_STATS(DrivingStatsManager.class, "driving_stats"),
    TRANSFER_DATA(NetworkTransferService.class, "transfer_data"),
    REMOTE_DATA(CompactMapService.class, "remote_data"),
    USER_ROUTES(RouteRepository.class, "stored_routes"),
    MEDIA_CACHE(MediaCacheManager.class, "media_cache"),
    LIGHT_PREDICTION(LightPredictionManager.class, "light_prediction"),
    APPLICATION_SETTINGS(SettingsSynchronizer.class, "application_settings"),
    PZU_DRIVE_IMAGE(ConfigService.class, "pzu_drive_image"),
    ;

	ManagerBinding(Class<? extends RouteStore> bindingClass, String storageKey) {
        this.bindingClass = bindingClass;
        this.storageKey = storageKey;
    }

    public static ManagerBinding fromInstance(RouteStore helper) {
        final Class<? extends RouteStore> searchClass = helper.getClass();

        for (ManagerBinding binding : ManagerBinding.values()) {
            // Matches the runtime class exactly with equals. A subclass of a bound class is
            // therefore not found, and the call throws IllegalArgumentException naming that class.
            if (searchClass.equals(binding.bindingClass)) {
                return binding;
            }

        }

        throw new IllegalArgumentException(searchClass.toString());
    }

    private final Class<? extends RouteStore> bindingClass;
    /**
     * Keys need not equal the constant name: USER_ROUTES uses "stored_routes".
     */
    public final String storageKey;
}

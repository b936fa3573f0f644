/*
 * Exposes core services, mostly fields of a SettingsManager, and runs the sync with the remote
 * service. execute fetches voice samples when none are stored, synchronizes the settings manager
 * and requests a resource manifest. When a manifest arrives, it applies it and refreshes map data,
 * icons, hints and trip type through applyUserState. Each settings change restarts a 15-second
 * timer that hands a JobTimerTask to requestQueue. refreshTask, once posted on handler, broadcasts
 * driving and transfer statistics every 3 seconds. tracker, handler and requestQueue are not set
 * by the constructor and must be assigned before the code that uses them runs.
 */
package com.welrira.services.core;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;

import com.welrira.configuration.IconSizeProvider;
import com.welrira.datamodel.maps.compact.CompactStyle;
import com.welrira.exceptions.RemoteServiceException;
import com.welrira.jobs.RemoteCall;
import com.welrira.model.FavoritesService;
import com.welrira.net.protocol.Packet;
import com.welrira.net.protocol.errors.ResourceManifestResponse;
import com.welrira.net.protocol.errors.SamplesResponse;
import com.welrira.net.protocol.objects.ContentHash;
import com.welrira.net.protocol.objects.ResourceDescriptor;
import com.welrira.net.protocol.objects.SoundSet;
import com.welrira.net.protocol.objects.RouteTypes;
import com.welrira.places.PlaceCategoryIconStore;
import com.welrira.services.LayeredMapData;
import com.welrira.services.navigation.RouteListener;
import com.welrira.services.remote.RemoteConnection;
import com.welrira.settings.DefaultSettingsStore;
import com.welrira.settings.RegistryKey;
import com.welrira.settings.RegistryKeys;
import com.welrira.settings.SettingsStore;
import com.welrira.ui.components.StatsModel;
import com.welrira.ui.components.TransferDataReceiver;
import com.welrira.ui.utils.hints.HintsFactory;
import com.welrira.ui.utils.jobdialogs.JobExecutor;

import java.io.IOException;
import java.util.Timer;

public final class NavigationService implements RemoteCall, CoreServices, SettingsStore.SettingsListener {

   final Context context;
   private Timer timer;
   public HintsManager tracker;
   final HintsFactory hintsFactory;
   final DefaultSettingsStore defaultSettings;
   public final SettingsManager settings;
   private final IconSizeProvider config;
   private final PlaceCategoryIconStore iconStore;
   private final LayeredMapData layeredData;
   public PreferenceStore sessionStore;
   Handler handler;

   // periodically broadcasts driving statistics and transfer data
   final Runnable refreshTask = new Runnable() {
      @Override
      public final void run() {
         DrivingStatsManager statsManager = NavigationService.this.settings.drivingStats;
         Intent statsIntent = StatsModel.createUpdateIntent(statsManager.stats, statsManager.lastLocation);
         LocalBroadcastManager.getInstance(NavigationService.this.context).sendBroadcast(statsIntent);
         NetworkTransferService transferService = NavigationService.this.settings.transferData;
         Intent transferIntent = TransferDataReceiver.createIntent(transferService.transferStats);
         LocalBroadcastManager.getInstance(NavigationService.this.context).sendBroadcast(transferIntent);
         // Reposting itself at the end makes the task repeat every 3000 ms once it has first been
         // posted.
         NavigationService.this.handler.postDelayed(this, 3000L);
      }
   };
   JobExecutor requestQueue;

   @Override
   public final void onChanged(SettingsStore st, RegistryKey key) {
      // Any settings change restarts the delay; see scheduleTimeout.
      this.scheduleTimeout();
   }

   /**
    * getMapData and getServices both return the same LayeredMapData.
    */
   @Override
   public final CompactStyle getMapData() {
      return this.layeredData;
   }

   public NavigationService(Context context, SettingsManager settings, IconSizeProvider config, PlaceCategoryIconStore iconStore, HintsFactory hintsFactory, LayeredMapData layeredData, DefaultSettingsStore defaultSettings) {
      super();
      this.context = context;
      this.hintsFactory = hintsFactory;
      this.defaultSettings = defaultSettings;
      this.config = config;
      this.iconStore = iconStore;
      this.layeredData = layeredData;
      this.settings = settings;
   }

   /**
    * Pushes the current CompactMapService into the map data, icon store and hints tracker, then
    * checks the stored trip type. tracker must be assigned first or this throws.
    */
   final void applyUserState() {
      CompactMapService ms = this.settings.remoteData;
      this.layeredData.setSnapshot(ms);
      this.iconStore.reload(ms);
      this.tracker.loadHints(ms.storage.getDictionary().hints);
      RegistryKeys key = RegistryKeys.SETTINGS_TRIP_TYPE;
      RouteTypes registeredTripTypes = ms.storage.getRouteTypes();
      // If route types exist but none matches the stored trip type id, the first type's id is
      // stored; for example a stored 7 with types 2 and 5 becomes "2". With no route types the
      // setting is left alone.
      if(registeredTripTypes.items.length > 0 && registeredTripTypes.findById(Integer.valueOf(this.defaultSettings.getIntFromString(key))) == null) {
         this.defaultSettings.putString(key, Integer.toString(registeredTripTypes.items[0].identifier));
      }
   }

   @Override
   public final LayeredMapData getServices() {
      return this.layeredData;
   }

   @Override
   public final void execute(RemoteConnection connection) throws RemoteServiceException, IOException {
      SettingsManager svc = this.settings;
      IconSizeProvider conf = this.config;
      // The reset flag is read once up front and cleared only at the very end, so if any request
      // throws, the flag stays set and the next run resets again.
      boolean resetRequested = this.defaultSettings.getBoolean(RegistryKeys.SHOULD_RESET_USER_DATA);
      VoiceSampleStore cfg = svc.voiceData;
      // Voice samples are requested only while no voice list is stored; a reply of another type is
      // ignored.
      if (cfg.store.getVoiceList() == null) {
         Packet response = connection.sendRequest(cfg.createRequest());
         if (response instanceof SamplesResponse) {
            cfg.handleSyncResponse((SamplesResponse) response);
         }
      }

      svc.synchronize(connection, resetRequested);
      CompactMapService remoteData = svc.remoteData;
      // voiceData is read again after synchronize, so the descriptor describes whatever the field
      // holds at this point.
      cfg = svc.voiceData;
      ContentHash voiceHash = cfg.store.getVoiceHash();
      // A missing voice hash is sent as an empty ContentHash.
      ResourceDescriptor descriptor = new ResourceDescriptor(cfg.format.name(), voiceHash == null ? new ContentHash() : voiceHash, cfg.store.getVoiceId());
      Packet configResponse = connection.sendRequest(remoteData.storage.createSyncRequest(conf, Integer.valueOf(0), descriptor));
      boolean needsReload;
      // User state is reloaded only when the server replied with a ResourceManifestResponse. Any other reply
      // leaves the caches untouched.
      if (configResponse instanceof ResourceManifestResponse) {
         ResourceManifestResponse userConfig = (ResourceManifestResponse) configResponse;
         svc.remoteData.update(userConfig);
         SoundSet resourceUpdate = userConfig.getSounds();
         if (resourceUpdate != null) {
            VoiceSampleStore voice = svc.voiceData;
            // New sounds are applied under the voice id that is already stored.
            voice.applyConfig(voice.store.getVoiceId(), resourceUpdate);
         }
         // Caches are reset after the manifest and sounds have been applied, and before
         // applyUserState reads the new data.
         svc.resetCaches();
         needsReload = true;
      } else {
         needsReload = false;
      }

      if(needsReload) {
         this.applyUserState();
      }

      this.defaultSettings.putBoolean(RegistryKeys.SHOULD_RESET_USER_DATA, false);
   }

   @Override
   public final FavoritesService getUserLocations() {
      return this.settings.userLocations;
   }

   @Override
   public final FilterStateService getCategoryFilter() {
      return this.settings.categoryFilter;
   }

   @Override
   public final RouteListener getNavigation() {
      return this.settings.routeHistory;
   }

   @Override
   public final VoiceSampleStore getVoiceData() {
      return this.settings.voiceData;
   }

   /**
    * drivingStats serves as the VolumeProvider.
    */
   @Override
   public final VolumeProvider getSyncRequest() {
      return this.settings.drivingStats;
   }

   @Override
   public final CompactMapService getRemoteData() {
      return this.settings.remoteData;
   }

   /**
    * Returns null until sessionStore has been assigned.
    */
   @Override
   public final PreferenceStore getPlanner() {
      return this.sessionStore;
   }

   /**
    * Runs only the settings synchronization step of execute, with the same reset flag handling:
    * the flag is cleared only after synchronize returns.
    */
   public final void persistSession(RemoteConnection connection) throws RemoteServiceException, IOException {
      this.settings.synchronize(connection, this.defaultSettings.getBoolean(RegistryKeys.SHOULD_RESET_USER_DATA));
      this.defaultSettings.putBoolean(RegistryKeys.SHOULD_RESET_USER_DATA, false);
   }

   /**
    * Debounces settings changes: each call cancels the pending timer and schedules a new
    * JobTimerTask 15000 ms ahead, so changes at 0 s and 10 s lead to a single task at 25 s. Each
    * call creates a new Timer.
    */
   public final void scheduleTimeout() {
      if(this.timer != null) {
         this.timer.cancel();
      }

      JobTimerTask jobTimerTask = new JobTimerTask(this.requestQueue, this);
      this.timer = new Timer();
      this.timer.schedule(jobTimerTask, 15000L);
   }
}

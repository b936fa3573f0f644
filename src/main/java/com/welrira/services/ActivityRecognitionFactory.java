/*
 * Supplies the UpdateCallback binding by building a new BackgroundGpsController from seven
 * providers on each get() call. create() forwards to the private constructor, which only stores
 * the providers, so no dependency is resolved until get() runs.
 */
package com.welrira.services;

import com.welrira.lifecycle.callbacks.ActiveStateToggle;
import com.welrira.lifecycle.callbacks.ForegroundCallbacks;
import com.welrira.lifecycle.callbacks.JobListenerRegistrar;
import com.welrira.services.background.BackgroundGpsController;
import com.welrira.services.location.LocationService;
import com.welrira.services.remote.ServerConnectionManager;
import com.welrira.services.useractivity.GpsBasedActivityRecognizer;
import com.welrira.services.useractivity.callback.UpdateCallback;
import com.welrira.settings.PersistentSettingsStore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * The fields are declared alphabetically. create() and the controller constructor both take them
 * in a different order: location service, toggle, foreground callbacks, job registrar, recognizer,
 * server manager, settings.
 */
public final class ActivityRecognitionFactory implements Factory<UpdateCallback> {
   private final Provider<JobListenerRegistrar> activityTracker;
   private final Provider<ForegroundCallbacks> appStateTracker;
   private final Provider<GpsBasedActivityRecognizer> gpsRecognizer;
   private final ServiceModule module;
   private final Provider<PersistentSettingsStore> pref;
   private final Provider<ServerConnectionManager> remoteService;
   private final Provider<LocationService> stubLocationService;
   private final Provider<ActiveStateToggle> stubProvider;

   private ActivityRecognitionFactory(ServiceModule module, Provider<LocationService> stubLocationService, Provider<ActiveStateToggle> stubProvider, Provider<ForegroundCallbacks> appStateTracker, Provider<JobListenerRegistrar> activityTracker, Provider<GpsBasedActivityRecognizer> gpsRecognizer, Provider<ServerConnectionManager> remoteService, Provider<PersistentSettingsStore> pref) {
      this.module = module;
      this.stubLocationService = stubLocationService;
      this.stubProvider = stubProvider;
      this.appStateTracker = appStateTracker;
      this.activityTracker = activityTracker;
      this.gpsRecognizer = gpsRecognizer;
      this.remoteService = remoteService;
      this.pref = pref;
   }

   @Override
   public final UpdateCallback get() {
      // Arguments are evaluated left to right, so the location service is resolved first and the
      // settings store last. The controller is returned as an UpdateCallback, and the null check
      // cannot fail on a freshly built object.
      return (UpdateCallback) Preconditions.checkNotNull(new BackgroundGpsController(this.stubLocationService.get(), this.stubProvider.get(), this.appStateTracker.get(), this.activityTracker.get(), this.gpsRecognizer.get(), this.remoteService.get(), this.pref.get()), "Cannot return null from a non-@Nullable @Provides method");
   }

   /**
    * Each parameter has a distinct Provider type, so passing them in the wrong order fails to
    * compile rather than miswiring the controller.
    */
   public static ActivityRecognitionFactory create(ServiceModule module, Provider<LocationService> stubLocationService, Provider<ActiveStateToggle> stubProvider, Provider<ForegroundCallbacks> appStateTracker, Provider<JobListenerRegistrar> activityTracker, Provider<GpsBasedActivityRecognizer> gpsRecognizer, Provider<ServerConnectionManager> remoteService, Provider<PersistentSettingsStore> pref) {
      return new ActivityRecognitionFactory(module, stubLocationService, stubProvider, appStateTracker, activityTracker, gpsRecognizer, remoteService, pref);
   }
}

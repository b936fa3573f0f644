/*
 * Provides a new RouteStateTracker on each get() call, built from the default settings store.
 */
package com.welrira.services;

import com.welrira.settings.DefaultSettingsStore;
import com.welrira.ui.RouteStateTracker;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class SettingsUiFactory implements Factory<RouteStateTracker> {
   private final ServiceModule module;
   private final Provider<DefaultSettingsStore> pref;

   private SettingsUiFactory(ServiceModule module, Provider<DefaultSettingsStore> pref) {
      this.module = module;
      this.pref = pref;
   }

   @Override
   public final RouteStateTracker get() {
      // The binding's type is the concrete RouteStateTracker, so no interface stands between its
      // users and this class, and no cast is needed.
      return Preconditions.checkNotNull(new RouteStateTracker(this.pref.get()), "Cannot return null from a non-@Nullable @Provides method");
   }

   public static SettingsUiFactory create(ServiceModule module, Provider<DefaultSettingsStore> pref) {
      return new SettingsUiFactory(module, pref);
   }
}

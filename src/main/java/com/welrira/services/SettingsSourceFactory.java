/*
 * Binds SettingsManager.StorageFactory to LocalStorage; that interface is the type loadCore in
 * CoreService uses to create the storage of every store.
 */
package com.welrira.services;

import com.welrira.services.core.LocalStorage;
import com.welrira.services.core.SettingsManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Provides SettingsManager.StorageFactory as a new LocalStorage on each call. The object takes no
 * inputs, so any state it holds starts fresh per instance.
 */
public final class SettingsSourceFactory implements Factory<SettingsManager.StorageFactory> {
  private final ServiceModule module;

  @Override
  public final SettingsManager.StorageFactory get() {
    // A new LocalStorage per call means two separate injections of the storage factory never share
    // one instance.
    return Preconditions.checkNotNull(new LocalStorage(), "Cannot return null from a non-@Nullable @Provides method");
  }

  private SettingsSourceFactory(ServiceModule module) {
    this.module = module;
  }

  /**
   * The module argument is retained only as a field.
   */
  public static SettingsSourceFactory create(ServiceModule module) {
    return new SettingsSourceFactory(module);
  }
}

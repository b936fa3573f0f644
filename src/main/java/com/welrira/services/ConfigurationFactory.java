/*
 * Supplies the AppInfo binding as a new ReleaseInfo with no dependencies, so each get() call
 * creates another instance. Because the constructor is private, create() is the only way to obtain
 * this factory.
 */
package com.welrira.services;

import com.welrira.configuration.ReleaseInfo;
import com.welrira.services.core.providers.AppInfo;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ConfigurationFactory implements Factory {
  private final ServiceModule module;

  @Override
  public final Object get() {
    return (AppInfo) Preconditions.checkNotNull(new ReleaseInfo(), "Cannot return null from a non-@Nullable @Provides method");
  }

  private ConfigurationFactory(ServiceModule module) {
    this.module = module;
  }

  public static ConfigurationFactory create(ServiceModule module) {
    return new ConfigurationFactory(module);
  }
}

/*
 * Supplies ShieldAtlasBuilder objects by building a fresh one from the Resources provider each
 * time get() is called; nothing is cached, so repeated calls yield distinct builders.
 */
package com.welrira.services;

import android.content.res.Resources;

import com.welrira.opengl.ShieldAtlasBuilder;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ProvidesGlFactory implements Factory<ShieldAtlasBuilder> {
  private final ServiceModule module;
  private final Provider<Resources> resourcesProvider;

  @Override
  public final ShieldAtlasBuilder get() {
    return Preconditions.checkNotNull(
        new ShieldAtlasBuilder(resourcesProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  private ProvidesGlFactory(ServiceModule module, Provider<Resources> resourcesProvider) {
    this.module = module;
    this.resourcesProvider = resourcesProvider;
  }

  /**
   * The constructor is private, so this is the way to obtain the factory; it only stores the
   * providers and resolves nothing until get().
   */
  public static ProvidesGlFactory create(ServiceModule module, Provider<Resources> resourcesProvider) {
    return new ProvidesGlFactory(module, resourcesProvider);
  }
}

package com.welrira.services;

import android.content.res.Resources;

import com.welrira.places.PlaceCategoryIconStore;
import com.welrira.tilerender.MemoryClassReader;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Builds PlaceCategoryIconStore from Android Resources and a MemoryClassReader.
 */
public final class ResourcesFactory implements Factory {
  private final ServiceModule module;

  private final Provider<Resources> resourcesProvider;

  private final Provider<MemoryClassReader> memoryClassReaderProvider;

  @Override
  public final Object get() {
    // A new PlaceCategoryIconStore is built per call. ComposeFactory, UiFactory and CoreBundleFactory each
    // pull one, so they share an instance only if this binding is scoped.
    return Preconditions.checkNotNull(new PlaceCategoryIconStore(resourcesProvider.get(), memoryClassReaderProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  private ResourcesFactory(ServiceModule module, Provider<Resources> resourcesProvider, Provider<MemoryClassReader> memoryClassReaderProvider) {
    this.module = module;
    this.resourcesProvider = resourcesProvider;
    this.memoryClassReaderProvider = memoryClassReaderProvider;
  }

  public static ResourcesFactory create(ServiceModule module, Provider<Resources> resourcesProvider, Provider<MemoryClassReader> memoryClassReaderProvider) {
    return new ResourcesFactory(module, resourcesProvider, memoryClassReaderProvider);
  }
}

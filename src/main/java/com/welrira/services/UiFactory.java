/*
 * Builds one DrawableFactory per get() call, fetching Resources before the PlaceCategoryIconStore.
 * Neither provider is touched until then.
 */
package com.welrira.services;

import android.content.res.Resources;

import com.welrira.places.PlaceCategoryIconStore;
import com.welrira.ui.DrawableFactory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Creates the DrawableFactory from Resources and the PlaceCategoryIconStore, consumed downstream by the
 * hints factory.
 */
public final class UiFactory implements Factory {
  private final ServiceModule module;

  private final Provider<Resources> resourcesProvider;

  /**
   * Supplies the PlaceCategoryIconStore passed as the second DrawableFactory argument. It is the
   * same type ResourcesFactory produces.
   */
  private final Provider<PlaceCategoryIconStore> displayProfileProvider;

  @Override
  public final Object get() {
    // The null check always passes because the object is freshly constructed. It only upholds the
    // binding's non-null contract.
    return Preconditions.checkNotNull(new DrawableFactory(resourcesProvider.get(), displayProfileProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  private UiFactory(ServiceModule module, Provider<Resources> resourcesProvider, Provider<PlaceCategoryIconStore> displayProfileProvider) {
    this.module = module;
    this.resourcesProvider = resourcesProvider;
    this.displayProfileProvider = displayProfileProvider;
  }

  public static UiFactory create(ServiceModule module, Provider<Resources> resourcesProvider, Provider<PlaceCategoryIconStore> displayProfileProvider) {
    return new UiFactory(module, resourcesProvider, displayProfileProvider);
  }
}

/*
 * Builds a new IconStyleCache on each get() from a TextureCacheManager and a
 * PlaceCategoryIconStore, and resolves both providers when the object is requested. The
 * PlaceCategoryIconStore is the type ResourcesFactory produces.
 */
package com.welrira.services;

import com.welrira.places.PlaceCategoryIconStore;
import com.welrira.opengl.IconStyleCache;
import com.welrira.opengl.TextureCacheManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ComposeFactory implements Factory {
  private final ServiceModule module;

  private final Provider<TextureCacheManager> textureCacheManagerProvider;

  /**
   * Supplies the PlaceCategoryIconStore that IconStyleCache receives as its second argument.
   */
  private final Provider<PlaceCategoryIconStore> displayProfileProvider;

  @Override
  public final Object get() {
    // The texture cache manager is resolved first, then the icon store. The null check cannot fail
    // on a freshly constructed object and only upholds the binding's non-null contract.
    return Preconditions.checkNotNull(new IconStyleCache(textureCacheManagerProvider.get(), displayProfileProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  private ComposeFactory(ServiceModule module, Provider<TextureCacheManager> textureCacheManagerProvider, Provider<PlaceCategoryIconStore> displayProfileProvider) {
    this.module = module;
    this.textureCacheManagerProvider = textureCacheManagerProvider;
    this.displayProfileProvider = displayProfileProvider;
  }

  public static ComposeFactory create(ServiceModule module, Provider<TextureCacheManager> textureCacheManagerProvider, Provider<PlaceCategoryIconStore> displayProfileProvider) {
    return new ComposeFactory(module, textureCacheManagerProvider, displayProfileProvider);
  }
}

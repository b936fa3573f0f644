/*
 * Produces the ShaderHolder binding: each get() combines the current texture cache manager,
 * context and shield atlas builder into a new LabelFontHolder, so no holder is ever shared between
 * two calls.
 */
package com.welrira.services;

import android.content.Context;

import com.welrira.opengl.ShieldAtlasBuilder;
import com.welrira.opengl.TextureCacheManager;
import com.welrira.tilerender.LabelFontHolder;
import com.welrira.j.contracts.ShaderHolder;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Dagger factory that builds a new LabelFontHolder on every get() and hands it out as the
 * ShaderHolder binding. The module is held but never consulted.
 */
public final class ProvideShaderHolderFactory implements Factory {
  private final ServiceModule module;

  /**
   * Each of the three providers is kept unresolved until get(), so the factory can be built before
   * the texture cache, the context or the atlas builder exists.
   */
  private final Provider<TextureCacheManager> textureCacheManagerProvider;

  private final Provider<Context> contextProvider;

  private final Provider<ShieldAtlasBuilder> shieldAtlasBuilderProvider;

  @Override
  public final Object get() {
    // Providers are read in constructor order, so each get() pulls fresh dependencies unless their
    // bindings are scoped. A null result throws NullPointerException with this message.
    return (ShaderHolder) Preconditions.checkNotNull(new LabelFontHolder(textureCacheManagerProvider.get(), contextProvider.get(), shieldAtlasBuilderProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Only records its arguments; a null provider surfaces as a NullPointerException on the first
   * get(), not here.
   */
  private ProvideShaderHolderFactory(ServiceModule module, Provider<TextureCacheManager> textureCacheManagerProvider, Provider<Context> contextProvider, Provider<ShieldAtlasBuilder> shieldAtlasBuilderProvider) {
    this.module = module;
    this.textureCacheManagerProvider = textureCacheManagerProvider;
    this.contextProvider = contextProvider;
    this.shieldAtlasBuilderProvider = shieldAtlasBuilderProvider;
  }

  /**
   * Static entry point used by the generated component; the constructor stays private.
   */
  public static ProvideShaderHolderFactory create(ServiceModule module, Provider<TextureCacheManager> textureCacheManagerProvider, Provider<Context> contextProvider, Provider<ShieldAtlasBuilder> shieldAtlasBuilderProvider) {
    // Returns a new factory on each call; two factories built from the same providers still hand
    // out separate holders.
    return new ProvideShaderHolderFactory(module, textureCacheManagerProvider, contextProvider, shieldAtlasBuilderProvider);
  }
}

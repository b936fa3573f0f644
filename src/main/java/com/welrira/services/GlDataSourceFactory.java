/*
 * Provides the TileLoader binding by building a new TileRenderer from eight providers on each
 * get() call. Together they cover render context, shader, atlas and icon state, along with map
 * data and settings. create() only stores the providers, so none of them is resolved until get()
 * runs.
 */
package com.welrira.services;

import com.welrira.datamodel.geometry.DefaultModel;
import com.welrira.datamodel.maps.compact.ColorIndexer;
import com.welrira.opengl.IconStyleCache;
import com.welrira.opengl.RenderContext;
import com.welrira.opengl.ShieldAtlasBuilder;
import com.welrira.services.core.SettingsManager;
import com.welrira.tilerender.TileRenderer;
import com.welrira.j.contracts.MapController;
import com.welrira.j.contracts.ShaderHolder;
import com.welrira.j.contracts.TileLoader;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class GlDataSourceFactory implements Factory<TileLoader> {
   /**
    * The fields are sorted by name, not by the order TileRenderer takes them. The name does not
    * give the type: glRenderer holds a ShieldAtlasBuilder provider, eventListener a ShaderHolder
    * provider and glSurface an IconStyleCache provider.
    */
   private final Provider<ColorIndexer> compactStore;
   private final Provider<DefaultModel> dataCache;
   private final Provider<ShaderHolder> eventListener;
   private final Provider<RenderContext> glContext;
   private final Provider<ShieldAtlasBuilder> glRenderer;
   private final Provider<IconStyleCache> glSurface;
   private final ServiceModule module;
   private final Provider<MapController> mapProvider;
   private final Provider<SettingsManager> settingsManager;

   private GlDataSourceFactory(ServiceModule module, Provider<RenderContext> glContext, Provider<DefaultModel> dataCache, Provider<ColorIndexer> compactStore, Provider<ShieldAtlasBuilder> glRenderer, Provider<ShaderHolder> eventListener, Provider<MapController> mapProvider, Provider<SettingsManager> settingsManager, Provider<IconStyleCache> glSurface) {
      this.module = module;
      this.glContext = glContext;
      this.dataCache = dataCache;
      this.compactStore = compactStore;
      this.glRenderer = glRenderer;
      this.eventListener = eventListener;
      this.mapProvider = mapProvider;
      this.settingsManager = settingsManager;
      this.glSurface = glSurface;
   }

   @Override
   public final TileLoader get() {
      // Arguments follow the constructor and create() order, not the field order, and are
      // evaluated left to right. The RenderContext is resolved first and the IconStyleCache last,
      // and the result is exposed only as a TileLoader.
      return (TileLoader) Preconditions.checkNotNull(new TileRenderer(this.glContext.get(), this.dataCache.get(), this.compactStore.get(), this.glRenderer.get(), this.eventListener.get(), this.mapProvider.get(), this.settingsManager.get(), this.glSurface.get()), "Cannot return null from a non-@Nullable @Provides method");
   }

   /**
    * Every parameter has a distinct Provider type, so a misordered call fails to compile instead
    * of swapping dependencies.
    */
   public static GlDataSourceFactory create(ServiceModule module, Provider<RenderContext> glContext, Provider<DefaultModel> dataCache, Provider<ColorIndexer> compactStore, Provider<ShieldAtlasBuilder> glRenderer, Provider<ShaderHolder> eventListener, Provider<MapController> mapProvider, Provider<SettingsManager> settingsManager, Provider<IconStyleCache> glSurface) {
      return new GlDataSourceFactory(module, glContext, dataCache, compactStore, glRenderer, eventListener, mapProvider, settingsManager, glSurface);
   }
}

/*
 * Supplies the MapNavigatorView binding by building a new RouteTapSwitcher from a MapManager, a
 * NearestPointTracker and a NavigationEventListener on each get() call. The factory holds only
 * providers, so the three dependencies are fetched at call time, not when create() runs.
 */
package com.welrira.services;

import com.welrira.opengl.NearestPointTracker;
import com.welrira.services.map.MapManager;
import com.welrira.ui.navigator.RouteTapSwitcher;
import com.welrira.ui.navigator.listeners.MapNavigatorView;
import com.welrira.ui.navigator.listeners.NavigationEventListener;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ProvidesNavigatorFactory implements Factory<MapNavigatorView> {
  private final ServiceModule module;
  private final Provider<MapManager> mapManagerProvider;
  private final Provider<NearestPointTracker> glProvider;
  private final Provider<NavigationEventListener> navigatorStateProvider;

  @Override
  public final MapNavigatorView get() {
    // Callers see only the MapNavigatorView type; the three providers are read in argument order,
    // map manager first, and a new expression is never null, so the check passes.
    return Preconditions.checkNotNull(
        new RouteTapSwitcher(
            mapManagerProvider.get(), glProvider.get(), navigatorStateProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  private ProvidesNavigatorFactory(ServiceModule module, Provider<MapManager> mapManagerProvider, Provider<NearestPointTracker> glProvider, Provider<NavigationEventListener> navigatorStateProvider) {
    this.module = module;
    this.mapManagerProvider = mapManagerProvider;
    this.glProvider = glProvider;
    this.navigatorStateProvider = navigatorStateProvider;
  }

  /**
   * Arguments go into fields unchanged; this static method is the only way in, as the constructor
   * is private.
   */
  public static ProvidesNavigatorFactory create(ServiceModule module, Provider<MapManager> mapManagerProvider, Provider<NearestPointTracker> glProvider, Provider<NavigationEventListener> navigatorStateProvider) {
    return new ProvidesNavigatorFactory(module, mapManagerProvider, glProvider, navigatorStateProvider);
  }
}

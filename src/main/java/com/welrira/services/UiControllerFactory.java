/*
 * Hands out a new DownloadIndicatorFactory, typed as the OverlayFactory interface, on every get()
 * call. It takes no providers, so each instance is independent.
 */
package com.welrira.services;

import com.welrira.ui.controller.DownloadIndicatorFactory;
import com.welrira.ui.glmap.OverlayFactory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class UiControllerFactory
  implements Factory
{
  private final ServiceModule module;

  @Override
  public final Object get()
  {
    OverlayFactory overlayFactory = new DownloadIndicatorFactory();
	return Preconditions.checkNotNull(overlayFactory, "Cannot return null from a non-@Nullable @Provides method");
  }

  private UiControllerFactory(ServiceModule serviceModule)
  {
    this.module = serviceModule;
  }

  public static UiControllerFactory create(ServiceModule serviceModule)
  {
    return new UiControllerFactory(serviceModule);
  }
}

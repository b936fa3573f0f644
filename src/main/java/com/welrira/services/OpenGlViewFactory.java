/*
 * Supplies a fresh CameraScaling, built with its no-argument constructor, on every get() call. It
 * draws on no other dependency, so instances share nothing through this factory.
 */
package com.welrira.services;

import com.welrira.opengl.CameraScaling;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class OpenGlViewFactory
  implements Factory
{
  private final ServiceModule module;

  @Override
  public final Object get()
  {
    CameraScaling cameraScaling = new CameraScaling();
	return Preconditions.checkNotNull(cameraScaling, "Cannot return null from a non-@Nullable @Provides method");
  }

  private OpenGlViewFactory(ServiceModule serviceModule)
  {
    this.module = serviceModule;
  }

  public static OpenGlViewFactory create(ServiceModule serviceModule)
  {
    return new OpenGlViewFactory(serviceModule);
  }
}

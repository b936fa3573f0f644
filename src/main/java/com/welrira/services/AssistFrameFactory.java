/*
 * Builds a RenderSettings from a dimension resource each time get() is called, using the Resources
 * provider passed to create.
 */
package com.welrira.services;

import android.content.res.Resources;

import com.welrira.Orange.R;
import com.welrira.opengl.RenderSettings;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AssistFrameFactory
  implements Factory
{
  private final ServiceModule module;
  private final Provider<Resources> resourcesProvider;

  @Override
  public final Object get()
  {
    // getDimension returns the resource value scaled to pixels for the current display metrics, so
    // the height passed to RenderSettings varies with device density.
    float height = this.resourcesProvider.get().getDimension(R.dimen.assist_frame_height);
    RenderSettings renderSettings = new RenderSettings(height);
    return Preconditions.checkNotNull(renderSettings, "Cannot return null from a non-@Nullable @Provides method");
  }

  private AssistFrameFactory(ServiceModule serviceModule, Provider<Resources> resourcesProvider)
  {
    this.module = serviceModule;
    this.resourcesProvider = resourcesProvider;
  }

  public static AssistFrameFactory create(ServiceModule serviceModule, Provider<Resources> resourcesProvider)
  {
    return new AssistFrameFactory(serviceModule, resourcesProvider);
  }
}

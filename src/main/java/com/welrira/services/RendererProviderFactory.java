/*
 * Returns a new Vector2Ops, typed as the VectorMath interface, each time get() is called. create
 * only records the module and no providers are involved, so construction depends on no other
 * binding.
 */
package com.welrira.services;

import com.welrira.opengl.Vector2Ops;
import com.welrira.opengl.api.VectorMath;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class RendererProviderFactory
  implements Factory
{
  private final ServiceModule module;

  @Override
  public final Object get()
  {
    VectorMath vectorMath = new Vector2Ops();
    return Preconditions.checkNotNull(vectorMath, "Cannot return null from a non-@Nullable @Provides method");
  }

  private RendererProviderFactory(ServiceModule serviceModule)
  {
    this.module = serviceModule;
  }

  public static RendererProviderFactory create(ServiceModule serviceModule)
  {
    return new RendererProviderFactory(serviceModule);
  }
}

/*
 * Supplies the GlApi binding as a new GlEnvironment with no dependencies, built fresh on each
 * get(). RendererFactory takes a GlApi as the last MapRenderer argument.
 */
package com.welrira.services;

import com.welrira.j.platform.GlEnvironment;
import com.welrira.j.platform.api.GlApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SimpleFactory implements Factory {
  private final ServiceModule module;

  @Override
  public final Object get() {
    return (GlApi) Preconditions.checkNotNull(new GlEnvironment(), "Cannot return null from a non-@Nullable @Provides method");
  }

  private SimpleFactory(ServiceModule module) {
    this.module = module;
  }

  public static SimpleFactory create(ServiceModule module) {
    return new SimpleFactory(module);
  }
}

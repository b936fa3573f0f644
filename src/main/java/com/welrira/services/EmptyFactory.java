/*
 * Needs no dependencies: get() constructs the holder directly. create() is the only path to a
 * factory instance because the constructor is private.
 */
package com.welrira.services;

import com.welrira.tilerender.GlSurfaceHolder;
import com.welrira.j.contracts.SurfaceViewHolder;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Supplies the SurfaceViewHolder binding with a new GlSurfaceHolder per request.
 */
public final class EmptyFactory implements Factory {
  private final ServiceModule module;

  @Override
  public final Object get() {
    // The cast means consumers of this binding see only the SurfaceViewHolder type.
    return (SurfaceViewHolder) Preconditions.checkNotNull(new GlSurfaceHolder(), "Cannot return null from a non-@Nullable @Provides method");
  }

  private EmptyFactory(ServiceModule module) {
    this.module = module;
  }

  public static EmptyFactory create(ServiceModule module) {
    return new EmptyFactory(module);
  }
}

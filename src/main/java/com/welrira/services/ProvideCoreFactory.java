/*
 * A Dagger factory class whose static create method is the only way to build it, because its
 * constructor is private.
 */
package com.welrira.services;

import android.content.Context;

import com.welrira.services.core.CustomFeatures;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Dagger factory that builds a new CustomFeatures from the provided Context on every get call.
 */
public final class ProvideCoreFactory implements Factory
{
  private final ServiceModule module;
  private final Provider<Context> contextProvider;

  public final Object get()
  {
    // A Context is taken from the provider on each call, and each call returns a separate
    // instance.
    return Preconditions.checkNotNull(new CustomFeatures(this.contextProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  private ProvideCoreFactory(ServiceModule paramServiceModule, Provider<Context> paramProvider)
  {
    this.module = paramServiceModule;
    this.contextProvider = paramProvider;
  }

  public static ProvideCoreFactory create(ServiceModule paramServiceModule, Provider<Context> paramProvider)
  {
    return new ProvideCoreFactory(paramServiceModule, paramProvider);
  }
}

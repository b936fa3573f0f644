/*
 * Supplies the Lifecycle binding by wrapping the current GlApi from its single provider in a new
 * LifecycleAdapter on each get().
 */
package com.welrira.services;

import com.welrira.tilerender.LifecycleAdapter;
import com.welrira.j.contracts.Lifecycle;
import com.welrira.j.platform.api.GlApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Dagger factory adapting GlApi into a Lifecycle through LifecycleAdapter.
 */
public final class ProvideSoundManagerFactory
  implements Factory
{
  private final ServiceModule module;
  /**
   * Read on every get(), so each adapter wraps whatever GlApi the provider returns at that moment.
   */
  private final Provider<GlApi> glApiProvider;

  @Override
  public final Object get()
  {
    // A fresh adapter each call.
    Lifecycle lifecycle = new LifecycleAdapter(this.glApiProvider.get());
    // The check turns a null into a NullPointerException with this message; a freshly constructed
    // adapter is never null.
    return Preconditions.checkNotNull(lifecycle, "Cannot return null from a non-@Nullable @Provides method");
  }

  private ProvideSoundManagerFactory(ServiceModule serviceModule, Provider<GlApi> glApiProvider)
  {
    this.module = serviceModule;
    this.glApiProvider = glApiProvider;
  }

  public static ProvideSoundManagerFactory create(ServiceModule serviceModule, Provider<GlApi> glApiProvider)
  {
    return new ProvideSoundManagerFactory(serviceModule, glApiProvider);
  }
}

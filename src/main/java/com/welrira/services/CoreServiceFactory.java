/*
 * Builds a new RoamingListener from the Context on every get(), and resolves the context through
 * its provider only when the object is requested.
 */
package com.welrira.services;

import android.content.Context;

import com.welrira.services.core.RoamingListener;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class CoreServiceFactory implements Factory {
  private final ServiceModule module;

  private final Provider<Context> contextProvider;

  @Override
  public final Object get() {
    // This check cannot fire, since a constructor call never yields null. It only guards the
    // declared non-null contract.
    return Preconditions.checkNotNull(new RoamingListener(contextProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  private CoreServiceFactory(ServiceModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  public static CoreServiceFactory create(ServiceModule module, Provider<Context> contextProvider) {
    return new CoreServiceFactory(module, contextProvider);
  }
}

/*
 * Delegates to the static ServiceModule.provideCoreHandler to produce a ServiceFactory. It does so
 * either lazily, from a Context provider through get(), or directly, from a Context through the
 * static create.
 */
package com.welrira.services;

import android.content.Context;

import com.welrira.services.core.ServiceFactory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ServiceCoreFactory
  implements Factory
{
  private Provider<Context> contextProvider;

  public ServiceCoreFactory(Provider<Context> contextProvider)
  {
    this.contextProvider = contextProvider;
  }

  @Override
  public final Object get()
  {
    return Preconditions.checkNotNull(ServiceModule.provideCoreHandler(contextProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Unlike the other create methods here, this one returns the ServiceFactory itself rather than a
   * factory instance.
   */
  public static ServiceFactory create(Context context)
  {
	  return Preconditions.checkNotNull(ServiceModule.provideCoreHandler(context), "Cannot return null from a non-@Nullable @Provides method");
  }
}

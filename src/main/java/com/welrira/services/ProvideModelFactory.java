/*
 * A Dagger factory that returns a new WorkIndicatorProxy on each get call and needs no inputs.
 */
package com.welrira.services;

import com.welrira.ui.model.WorkIndicatorProxy;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ProvideModelFactory implements Factory
{
  private final ServiceModule module;

  public final Object get()
  {
    // The null check throws a NullPointerException with this message if the value is null.
    return Preconditions.checkNotNull(new WorkIndicatorProxy(), "Cannot return null from a non-@Nullable @Provides method");
  }

  private ProvideModelFactory(ServiceModule paramServiceModule)
  {
    this.module = paramServiceModule;
  }

  public static ProvideModelFactory create(ServiceModule paramServiceModule)
  {
    return new ProvideModelFactory(paramServiceModule);
  }
}

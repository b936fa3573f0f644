/*
 * Re-exposes the NavigatorListener from the injected provider as a NavigationEventListener and
 * creates no object of its own.
 */
package com.welrira.services;

import com.welrira.ui.navigator.listeners.NavigationEventListener;
import com.welrira.ui.navigator.listeners.NavigatorListener;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class NavigatorProviderFactory
  implements Factory
{
  private final ServiceModule module;
  private final Provider<NavigatorListener> navigatorProvider;

  @Override
  public final Object get()
  {
    // The cast requires the provided listener to also implement NavigationEventListener; if it
    // does not, get() throws ClassCastException before the null check. A null passes the cast and
    // then fails checkNotNull with NullPointerException.
    NavigationEventListener listener = (NavigationEventListener)this.navigatorProvider.get();
	return Preconditions.checkNotNull(listener, "Cannot return null from a non-@Nullable @Provides method");
  }

  private NavigatorProviderFactory(ServiceModule serviceModule, Provider<NavigatorListener> navigatorProvider)
  {
    this.module = serviceModule;
    this.navigatorProvider = navigatorProvider;
  }

  public static NavigatorProviderFactory create(ServiceModule serviceModule, Provider<NavigatorListener> navigatorProvider)
  {
    return new NavigatorProviderFactory(serviceModule, navigatorProvider);
  }
}

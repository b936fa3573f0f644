/*
 * Dagger factory that builds a new LocationService each time get() is called and returns it as an
 * untyped Object. The four providers are stored by create and are only queried inside get(). Each
 * call therefore receives whatever instances those providers yield at that moment, which depends
 * on how they are scoped.
 */
package com.welrira.services;

import android.content.Context;

import com.welrira.prefs.CryptoFactory;
import com.welrira.services.location.LocationCache;
import com.welrira.services.location.LocationService;
import com.welrira.services.useractivity.GpsBasedActivityRecognizer;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ActivityRecognizerFactory
  implements Factory
{
  private final ServiceModule module;
  private final Provider<Context> contextProvider;
  private final Provider<LocationCache.EnabledCheck> enabledCheckProvider;
  private final Provider<CryptoFactory> cryptoProvider;
  private final Provider<GpsBasedActivityRecognizer> recognizerProvider;

  @Override
  public final Object get()
  {
    // Providers are resolved in argument order: context, enabled check, crypto factory, then the
    // GPS-based recognizer. checkNotNull throws NullPointerException with the given message if the
    // value is null, which a freshly constructed object cannot be.
    return Preconditions.checkNotNull(new LocationService(this.contextProvider.get(), this.enabledCheckProvider.get(), this.cryptoProvider.get(), this.recognizerProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  private ActivityRecognizerFactory(ServiceModule serviceModule, Provider<Context> contextProvider, Provider<LocationCache.EnabledCheck> enabledCheckProvider, Provider<CryptoFactory> cryptoProvider, Provider<GpsBasedActivityRecognizer> recognizerProvider)
  {
    this.module = serviceModule;
    this.contextProvider = contextProvider;
    this.enabledCheckProvider = enabledCheckProvider;
    this.cryptoProvider = cryptoProvider;
    this.recognizerProvider = recognizerProvider;
  }

  public static ActivityRecognizerFactory create(ServiceModule serviceModule, Provider<Context> contextProvider, Provider<LocationCache.EnabledCheck> enabledCheckProvider, Provider<CryptoFactory> cryptoProvider, Provider<GpsBasedActivityRecognizer> recognizerProvider)
  {
    return new ActivityRecognizerFactory(serviceModule, contextProvider, enabledCheckProvider, cryptoProvider, recognizerProvider);
  }
}

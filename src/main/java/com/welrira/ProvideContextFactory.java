/*
 * Exposes the Application instance from its provider as the graph's Context. It resolves the
 * provider on each get() and rejects a null value with NullPointerException.
 */
package com.welrira;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ProvideContextFactory implements Factory<Context> {
  private final AppModule module;

  private final Provider<Application> applicationProvider;

  public Context get() {
    return Preconditions.checkNotNull(
        applicationProvider.get(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  private ProvideContextFactory(AppModule module, Provider<Application> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  public static ProvideContextFactory create(
      AppModule module, Provider<Application> applicationProvider) {
    return new ProvideContextFactory(module, applicationProvider);
  }

  /**
   * Static form for a caller that already holds the Application; it returns that same object,
   * typed as Context.
   */
  public static Context provideContext(Application application) {
    return Preconditions.checkNotNull(
        application,
        "Cannot return null from a non-@Nullable @Provides method");
  }
}

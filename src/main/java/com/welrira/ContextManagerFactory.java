/*
 * Builds a NotificationController from a Context and a ContextController, constructing it directly
 * instead of through AppModule; both providers are resolved on each get(), context first.
 */
package com.welrira;

import android.content.Context;

import com.welrira.services.context.ContextController;
import com.welrira.services.context.NotificationController;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ContextManagerFactory implements Factory<NotificationController> {
  private final AppModule module;

  private final Provider<Context> contextProvider;

  private final Provider<ContextController> contextControllerProvider;

  /**
   * A constructor result is never null, so this check always passes; each call still returns a new
   * controller.
   */
  public NotificationController get() {
    return Preconditions.checkNotNull(
        new NotificationController(
            contextProvider.get(), contextControllerProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  private ContextManagerFactory(
      AppModule module,
      Provider<Context> contextProvider,
      Provider<ContextController> contextControllerProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.contextControllerProvider = contextControllerProvider;
  }

  /**
   * Only way to get an instance, since the constructor is private.
   */
  public static ContextManagerFactory create(
      AppModule module,
      Provider<Context> contextProvider,
      Provider<ContextController> contextControllerProvider) {
    return new ContextManagerFactory(module, contextProvider, contextControllerProvider);
  }
}

/*
 * Supplies the DataSupplier binding with a new InitialLocationProvider on every get() call. It
 * builds that provider from a DefaultSettingsStore and a Context, and both are fetched from their
 * providers only at that moment.
 */
package com.welrira.services;

import android.content.Context;

import com.welrira.settings.DefaultSettingsStore;
import com.welrira.tilerender.InitialLocationProvider;
import com.welrira.j.contracts.DataSupplier;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AccountFactory implements Factory {
  private final ServiceModule module;

  private final Provider<DefaultSettingsStore> settingsProvider;

  private final Provider<Context> contextProvider;

  @Override
  public final Object get() {
    // Java evaluates arguments left to right, so the settings store is fetched before the context.
    // A null here would raise NullPointerException with this message, but a fresh constructor
    // result is never null.
    return (DataSupplier) Preconditions.checkNotNull(new InitialLocationProvider(settingsProvider.get(), contextProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  private AccountFactory(ServiceModule module, Provider<DefaultSettingsStore> settingsProvider, Provider<Context> contextProvider) {
    this.module = module;
    this.settingsProvider = settingsProvider;
    this.contextProvider = contextProvider;
  }

  public static AccountFactory create(ServiceModule module, Provider<DefaultSettingsStore> settingsProvider, Provider<Context> contextProvider) {
    return new AccountFactory(module, settingsProvider, contextProvider);
  }
}

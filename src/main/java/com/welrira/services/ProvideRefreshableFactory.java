/*
 * Dagger factory that constructs a GpsAgreementAck and exposes it as Refreshable. create() stores
 * the module, a JobExecutor provider and a PersistentSettingsStore provider; get() resolves both
 * on every call and hands them to a new GpsAgreementAck.
 */
package com.welrira.services;

import com.welrira.services.core.GpsAgreementAck;
import com.welrira.services.core.providers.Refreshable;
import com.welrira.settings.PersistentSettingsStore;
import com.welrira.ui.utils.jobdialogs.JobExecutor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Binds Refreshable to a new GpsAgreementAck built from the job executor and the persistent
 * settings store on each call.
 */
public final class ProvideRefreshableFactory implements Factory<Refreshable> {
  private final ServiceModule module;
  /**
   * Resolved first; if it throws, the settings provider is never asked.
   */
  private final Provider<JobExecutor> jobExecutorProvider;
  /**
   * This is PersistentSettingsStore, a different type from the DefaultSettingsStore that the map,
   * names and route snapper factories take.
   */
  private final Provider<PersistentSettingsStore> persistentSettingsProvider;

  @Override
  public final Refreshable get() {
    // The executor is resolved first and the persistent settings second, matching the
    // GpsAgreementAck constructor order. Separate instances share settings only if that provider
    // is scoped.
    return Preconditions.checkNotNull(
        new GpsAgreementAck(jobExecutorProvider.get(), persistentSettingsProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Only create() calls this; the field types keep each provider in its own slot.
   */
  private ProvideRefreshableFactory(ServiceModule module, Provider<JobExecutor> jobExecutorProvider, Provider<PersistentSettingsStore> persistentSettingsProvider) {
    this.module = module;
    this.jobExecutorProvider = jobExecutorProvider;
    this.persistentSettingsProvider = persistentSettingsProvider;
  }

  /**
   * The module is stored but unused. The two providers must be passed in the order the constructor
   * expects.
   */
  public static ProvideRefreshableFactory create(ServiceModule module, Provider<JobExecutor> jobExecutorProvider, Provider<PersistentSettingsStore> persistentSettingsProvider) {
    return new ProvideRefreshableFactory(module, jobExecutorProvider, persistentSettingsProvider);
  }
}

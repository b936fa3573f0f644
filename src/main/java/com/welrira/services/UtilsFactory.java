/*
 * Supplies the JobExecutor binding as a DialogJobExecutor that combines a Context, a
 * ConnectionRunnable and a JobListenerRegistrar. Each of the three is fetched from its provider on
 * every get(). The factory builds a new executor per call and exposes it only through the
 * JobExecutor type.
 */
package com.welrira.services;

import android.content.Context;

import com.welrira.lifecycle.callbacks.JobListenerRegistrar;
import com.welrira.services.remote.ConnectionRunnable;
import com.welrira.ui.utils.jobdialogs.DialogJobExecutor;
import com.welrira.ui.utils.jobdialogs.JobExecutor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class UtilsFactory implements Factory {
  private final ServiceModule module;

  private final Provider<Context> contextProvider;

  private final Provider<ConnectionRunnable> remoteProvider;

  private final Provider<JobListenerRegistrar> jobRegistryProvider;

  @Override
  public final Object get() {
    // Arguments resolve in the order context, connection runnable, job registrar, matching the
    // DialogJobExecutor constructor. A null cannot reach the check, since the executor is newly
    // constructed.
    return (JobExecutor) Preconditions.checkNotNull(new DialogJobExecutor(contextProvider.get(), remoteProvider.get(), jobRegistryProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  private UtilsFactory(ServiceModule module, Provider<Context> contextProvider, Provider<ConnectionRunnable> remoteProvider, Provider<JobListenerRegistrar> jobRegistryProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.remoteProvider = remoteProvider;
    this.jobRegistryProvider = jobRegistryProvider;
  }

  public static UtilsFactory create(ServiceModule module, Provider<Context> contextProvider, Provider<ConnectionRunnable> remoteProvider, Provider<JobListenerRegistrar> jobRegistryProvider) {
    return new UtilsFactory(module, contextProvider, remoteProvider, jobRegistryProvider);
  }
}

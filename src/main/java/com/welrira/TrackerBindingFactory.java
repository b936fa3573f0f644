/*
 * Supplies JobListenerRegistrar as a new JobListenerRegistry on every get(); nothing is cached
 * here, and the null check always passes for a constructor result.
 */
package com.welrira;

import com.welrira.lifecycle.JobListenerRegistry;
import com.welrira.lifecycle.callbacks.JobListenerRegistrar;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class TrackerBindingFactory implements Factory<JobListenerRegistrar> {
  private final AppModule module;

  public JobListenerRegistrar get() {
    return Preconditions.checkNotNull(
        new JobListenerRegistry(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  private TrackerBindingFactory(AppModule module) {
    this.module = module;
  }

  public static TrackerBindingFactory create(AppModule module) {
    return new TrackerBindingFactory(module);
  }
}

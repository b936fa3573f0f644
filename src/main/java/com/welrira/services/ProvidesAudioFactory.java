/*
 * Supplies VoiceGuidance objects to the dependency graph by building a new one from a Context and
 * a SettingsManager on every get() call. create() stores the providers, and get() then pulls one
 * value from each of them per call.
 */
package com.welrira.services;

import android.content.Context;

import com.welrira.audio.VoiceGuidance;
import com.welrira.services.core.SettingsManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ProvidesAudioFactory implements Factory<VoiceGuidance> {
  private final ServiceModule module;
  private final Provider<Context> contextProvider;
  private final Provider<SettingsManager> settingsManagerProvider;

  @Override
  public final VoiceGuidance get() {
    // The check can never fire here, since a new expression is never null; the two providers are
    // queried left to right, context first.
    return Preconditions.checkNotNull(
        new VoiceGuidance(contextProvider.get(), settingsManagerProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  private ProvidesAudioFactory(ServiceModule module, Provider<Context> contextProvider, Provider<SettingsManager> settingsManagerProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.settingsManagerProvider = settingsManagerProvider;
  }

  public static ProvidesAudioFactory create(ServiceModule module, Provider<Context> contextProvider, Provider<SettingsManager> settingsManagerProvider) {
    return new ProvidesAudioFactory(module, contextProvider, settingsManagerProvider);
  }
}

/*
 * Dagger factory that produces a new BluetoothActivityMonitor on each get() call. It wires the
 * monitor from five providers: foreground callbacks, the default settings store, the context, the
 * Bluetooth device store and the GPS-based activity recognizer. The providers are stored by create
 * and consulted lazily, only when get() runs, so the monitor receives whatever instances those
 * providers yield at that moment.
 */
package com.welrira.services;

import android.content.Context;

import com.welrira.bluetooth.BluetoothActivityMonitor;
import com.welrira.bluetooth.BluetoothDeviceStore;
import com.welrira.lifecycle.callbacks.ForegroundCallbacks;
import com.welrira.services.useractivity.GpsBasedActivityRecognizer;
import com.welrira.settings.DefaultSettingsStore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class BluetoothManagerFactory
  implements Factory
{
  private final ServiceModule module;
  private final Provider<ForegroundCallbacks> foregroundProvider;
  private final Provider<DefaultSettingsStore> settingsProvider;
  private final Provider<Context> contextProvider;
  private final Provider<BluetoothDeviceStore> deviceStoreProvider;
  private final Provider<GpsBasedActivityRecognizer> recognizerProvider;

  @Override
  public final Object get()
  {
    // Each provider is called once per get(), in constructor order. checkNotNull throws
    // NullPointerException with the message shown if the result is null.
    return Preconditions.checkNotNull(new BluetoothActivityMonitor(this.foregroundProvider.get(), this.settingsProvider.get(), this.contextProvider.get(), this.deviceStoreProvider.get(), this.recognizerProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  private BluetoothManagerFactory(ServiceModule serviceModule, Provider<ForegroundCallbacks> foregroundProvider, Provider<DefaultSettingsStore> settingsProvider, Provider<Context> contextProvider, Provider<BluetoothDeviceStore> deviceStoreProvider, Provider<GpsBasedActivityRecognizer> recognizerProvider)
  {
    this.module = serviceModule;
    this.foregroundProvider = foregroundProvider;
    this.settingsProvider = settingsProvider;
    this.contextProvider = contextProvider;
    this.deviceStoreProvider = deviceStoreProvider;
    this.recognizerProvider = recognizerProvider;
  }

  /**
   * Sole way to build the factory, since the constructor is private; the same provider instances
   * are then reused for every later get().
   */
  public static BluetoothManagerFactory create(ServiceModule serviceModule, Provider<ForegroundCallbacks> foregroundProvider, Provider<DefaultSettingsStore> settingsProvider, Provider<Context> contextProvider, Provider<BluetoothDeviceStore> deviceStoreProvider, Provider<GpsBasedActivityRecognizer> recognizerProvider)
  {
    return new BluetoothManagerFactory(serviceModule, foregroundProvider, settingsProvider, contextProvider, deviceStoreProvider, recognizerProvider);
  }
}

/*
 * Builds the FloatConsumer binding as a FrameThrottle from a DistanceIndex, a FloatSupplier and a
 * ThreadApi, all fetched from providers on each get(). Its output type is one of the MapRenderer
 * inputs in RendererFactory. Its FloatSupplier input is the type that DefaultFactory fills with a
 * FloatThreshold.
 */
package com.welrira.services;

import com.welrira.tilerender.FrameThrottle;
import com.welrira.j.contracts.DistanceIndex;
import com.welrira.j.contracts.FloatConsumer;
import com.welrira.j.contracts.FloatSupplier;
import com.welrira.j.platform.api.ThreadApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ThreeArgFactory implements Factory {
  private final ServiceModule module;

  private final Provider<DistanceIndex> distanceIndexProvider;

  /**
   * Supplies the FloatSupplier passed as the FrameThrottle's second argument.
   */
  private final Provider<FloatSupplier> secondProvider;

  private final Provider<ThreadApi> thirdProvider;

  @Override
  public final Object get() {
    // Resolution order is distance index, float supplier, thread API, which matches the
    // constructor's parameter slots. The result is exposed only as FloatConsumer.
    return (FloatConsumer) Preconditions.checkNotNull(new FrameThrottle(distanceIndexProvider.get(), secondProvider.get(), thirdProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  private ThreeArgFactory(ServiceModule module, Provider<DistanceIndex> distanceIndexProvider, Provider<FloatSupplier> secondProvider, Provider<ThreadApi> thirdProvider) {
    this.module = module;
    this.distanceIndexProvider = distanceIndexProvider;
    this.secondProvider = secondProvider;
    this.thirdProvider = thirdProvider;
  }

  public static ThreeArgFactory create(ServiceModule module, Provider<DistanceIndex> distanceIndexProvider, Provider<FloatSupplier> secondProvider, Provider<ThreadApi> thirdProvider) {
    return new ThreeArgFactory(module, distanceIndexProvider, secondProvider, thirdProvider);
  }
}

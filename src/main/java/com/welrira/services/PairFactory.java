/*
 * Builds a NearestPointTracker on each get() from a DistanceCalculator and a GeometryOps,
 * resolving both providers at call time. GeometryOps is the type GeometricalUtilsFactory returns,
 * and that factory also takes a DistanceCalculator.
 */
package com.welrira.services;

import com.welrira.opengl.NearestPointTracker;
import com.welrira.opengl.api.DistanceCalculator;
import com.welrira.opengl.api.GeometryOps;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class PairFactory implements Factory {
  private final ServiceModule module;

  private final Provider<DistanceCalculator> distanceCalculatorProvider;

  private final Provider<GeometryOps> geometryOpsProvider;

  @Override
  public final Object get() {
    // The distance calculator is fetched before the geometry ops because Java evaluates arguments
    // left to right.
    return Preconditions.checkNotNull(new NearestPointTracker(distanceCalculatorProvider.get(), geometryOpsProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  private PairFactory(ServiceModule module, Provider<DistanceCalculator> distanceCalculatorProvider, Provider<GeometryOps> geometryOpsProvider) {
    this.module = module;
    this.distanceCalculatorProvider = distanceCalculatorProvider;
    this.geometryOpsProvider = geometryOpsProvider;
  }

  public static PairFactory create(ServiceModule module, Provider<DistanceCalculator> distanceCalculatorProvider, Provider<GeometryOps> geometryOpsProvider) {
    return new PairFactory(module, distanceCalculatorProvider, geometryOpsProvider);
  }
}

/*
 * Assembles the GeometryOps binding as a GeometricalCalculationsUtils built from a VectorMath, an
 * Interpolator and a DistanceCalculator. Each of the three is fetched from its provider on every
 * get(), so building this factory constructs nothing. PairFactory takes a GeometryOps, the type
 * returned here, along with its own DistanceCalculator.
 */
package com.welrira.services;

import com.welrira.opengl.GeometricalCalculationsUtils;
import com.welrira.opengl.api.DistanceCalculator;
import com.welrira.opengl.api.GeometryOps;
import com.welrira.opengl.api.Interpolator;
import com.welrira.opengl.api.VectorMath;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class GeometricalUtilsFactory implements Factory {
  private final ServiceModule module;

  private final Provider<VectorMath> vectorMathProvider;

  private final Provider<Interpolator> interpolatorProvider;

  private final Provider<DistanceCalculator> distanceCalculatorProvider;

  @Override
  public final Object get() {
    // The providers are called left to right in constructor-argument order: vector math first,
    // then the interpolator, then the distance calculator. Any side effects of building them
    // happen in that sequence, and a new utility object results from each call.
    return (GeometryOps) Preconditions.checkNotNull(new GeometricalCalculationsUtils(vectorMathProvider.get(), interpolatorProvider.get(), distanceCalculatorProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  private GeometricalUtilsFactory(ServiceModule module, Provider<VectorMath> vectorMathProvider, Provider<Interpolator> interpolatorProvider, Provider<DistanceCalculator> distanceCalculatorProvider) {
    this.module = module;
    this.vectorMathProvider = vectorMathProvider;
    this.interpolatorProvider = interpolatorProvider;
    this.distanceCalculatorProvider = distanceCalculatorProvider;
  }

  public static GeometricalUtilsFactory create(ServiceModule module, Provider<VectorMath> vectorMathProvider, Provider<Interpolator> interpolatorProvider, Provider<DistanceCalculator> distanceCalculatorProvider) {
    return new GeometricalUtilsFactory(module, vectorMathProvider, interpolatorProvider, distanceCalculatorProvider);
  }
}

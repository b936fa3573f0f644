/*
 * Dagger factory that answers Predicate requests with BooleanFlag; create() takes only the module,
 * and get() builds the result without resolving other bindings.
 */
package com.welrira.services;

import com.welrira.tilerender.BooleanFlag;
import com.welrira.j.contracts.Predicate;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Binds Predicate to a new BooleanFlag each time. Instances are never shared through this factory,
 * so separate injections hold separate state.
 */
public final class ProvidePredicateFactory implements Factory<Predicate> {
  private final ServiceModule module;

  @Override
  public final Predicate get() {
    // A freshly constructed BooleanFlag is never null; the check keeps the same non-@Nullable
    // contract as the other factories.
    return Preconditions.checkNotNull(
        new BooleanFlag(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  private ProvidePredicateFactory(ServiceModule module) {
    this.module = module;
  }

  /**
   * The module is retained as an unused field.
   */
  public static ProvidePredicateFactory create(ServiceModule module) {
    return new ProvidePredicateFactory(module);
  }
}

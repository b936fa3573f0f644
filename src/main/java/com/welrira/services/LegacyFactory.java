/*
 * Exposes an existing LegacyMigrator as the LegacyMigration binding instead of constructing
 * anything. The returned instance therefore lives as long as the migrator's provider decides.
 */
package com.welrira.services;

import com.welrira.legacy.LegacyMigration;
import com.welrira.legacy.LegacyMigrator;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class LegacyFactory implements Factory {
  private final ServiceModule module;

  private final Provider<LegacyMigrator> migratorProvider;

  @Override
  public final Object get() {
    // Unlike the constructor-based factories, this check can fire: a null from the migrator
    // provider throws NullPointerException with this message.
    return (LegacyMigration) Preconditions.checkNotNull(migratorProvider.get(), "Cannot return null from a non-@Nullable @Provides method");
  }

  private LegacyFactory(ServiceModule module, Provider<LegacyMigrator> migratorProvider) {
    this.module = module;
    this.migratorProvider = migratorProvider;
  }

  public static LegacyFactory create(ServiceModule module, Provider<LegacyMigrator> migratorProvider) {
    return new LegacyFactory(module, migratorProvider);
  }

  /**
   * Static form of the same binding for direct callers. It returns the passed migrator unchanged
   * and throws on null.
   */
  public static LegacyMigration provideLegacy(LegacyMigrator migrator) {
    return Preconditions.checkNotNull(migrator, "Cannot return null from a non-@Nullable @Provides method");
  }
}

/*
 * Builds a TileColorMapper around a Predicate taken from the injected provider and hands it out
 * typed as a ColorIndexer. Each get() call asks the provider once and constructs a fresh mapper.
 */
package com.welrira.services;

import com.welrira.datamodel.maps.compact.ColorIndexer;
import com.welrira.tilerender.TileColorMapper;
import com.welrira.j.contracts.Predicate;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class CompactDataFactory implements Factory {
    private final ServiceModule module;

    /**
     * Supplies the Predicate that each new TileColorMapper is built with.
     */
    private final Provider<Predicate> task;

    @Override
    public final Object get() {
        Predicate predicate = this.task.get();
        ColorIndexer indexer = new TileColorMapper(predicate);
        return Preconditions.checkNotNull(indexer, "Cannot return null from a non-@Nullable @Provides method");
    }

    private CompactDataFactory(ServiceModule module, Provider<Predicate> task) {
        this.module = module;
        this.task = task;
    }

    public static CompactDataFactory create(ServiceModule module, Provider<Predicate> task) {
        return new CompactDataFactory(module, task);
    }
}

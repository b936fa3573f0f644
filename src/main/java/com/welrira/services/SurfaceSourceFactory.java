/*
 * Builds the Tag binding by opening a TileSession over the current SurfaceViewHolder and
 * Predicate. get() resolves both providers first and then passes them to the session's
 * constructor.
 */
package com.welrira.services;

import com.welrira.tilerender.TileSession;
import com.welrira.j.contracts.Predicate;
import com.welrira.j.contracts.Tag;
import com.welrira.j.contracts.SurfaceViewHolder;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Dagger factory that opens a TileSession over the supplied SurfaceViewHolder and Predicate. It
 * exposes the session as a Tag.
 */
public final class SurfaceSourceFactory implements Factory {
    private final ServiceModule module;

    /**
     * Both providers are resolved inside get(), once per call, so each session sees the holder and
     * the predicate current at that moment.
     */
    private final Provider<SurfaceViewHolder> surfaceHolderProvider;
    private final Provider<Predicate> predicateProvider;

    @Override
    public final Object get() {
        // The holder is read before the predicate; if either provider throws, no session is
        // created.
        SurfaceViewHolder surfaceHolder = this.surfaceHolderProvider.get();
        Predicate predicate = this.predicateProvider.get();
        // A new session is created on every get() call, and nothing here releases it.
        TileSession session = new TileSession(surfaceHolder, predicate);
        // This cast requires that TileSession implements Tag.
        return (Tag) Preconditions.checkNotNull(session, "Cannot return null from a non-@Nullable @Provides method");
    }

    private SurfaceSourceFactory(ServiceModule module, Provider<SurfaceViewHolder> surfaceHolderProvider, Provider<Predicate> predicateProvider) {
        this.module = module;
        this.surfaceHolderProvider = surfaceHolderProvider;
        this.predicateProvider = predicateProvider;
    }

    /**
     * Stores the module and both providers without resolving them.
     */
    public static SurfaceSourceFactory create(ServiceModule module, Provider<SurfaceViewHolder> surfaceHolderProvider, Provider<Predicate> predicateProvider) {
        return new SurfaceSourceFactory(module, surfaceHolderProvider, predicateProvider);
    }
}

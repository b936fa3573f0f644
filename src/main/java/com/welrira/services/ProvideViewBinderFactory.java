/*
 * Binds ViewBinder to ViewVisibilityController; get() needs nothing but the controller's
 * constructor.
 */
package com.welrira.services;

import com.welrira.tilerender.ViewVisibilityController;
import com.welrira.j.contracts.ViewBinder;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Dagger factory that takes no dependencies. It creates a new ViewVisibilityController on each
 * call and exposes it as a ViewBinder.
 */
public final class ProvideViewBinderFactory implements Factory {
    private final ServiceModule module;

    @Override
    public final Object get() {
        ViewVisibilityController controller = new ViewVisibilityController();
        // The raw Factory type makes get() return Object, so the cast to ViewBinder serves only as
        // a compile-time check that ViewVisibilityController implements that interface.
        return (ViewBinder) Preconditions.checkNotNull(controller, "Cannot return null from a non-@Nullable @Provides method");
    }

    private ProvideViewBinderFactory(ServiceModule module) {
        this.module = module;
    }

    /**
     * Returns a new factory on each call and does nothing else.
     */
    public static ProvideViewBinderFactory create(ServiceModule module) {
        return new ProvideViewBinderFactory(module);
    }
}

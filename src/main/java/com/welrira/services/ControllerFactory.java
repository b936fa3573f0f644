/*
 * Provides the GraphicsListener binding as a new GraphicsDelegate that wraps a
 * WeakMapAtlasListenerProxy taken from its provider, one delegate per get() call.
 */
package com.welrira.services;

import com.welrira.ui.controller.GraphicsDelegate;
import com.welrira.ui.glmap.GraphicsListener;
import com.welrira.utils.WeakMapAtlasListenerProxy;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ControllerFactory implements Factory<GraphicsListener> {
    private final ServiceModule module;
    private final Provider<WeakMapAtlasListenerProxy> utils;

    private ControllerFactory(ServiceModule module, Provider<WeakMapAtlasListenerProxy> utils) {
        this.module = module;
        this.utils = utils;
    }

    @Override
    public final GraphicsListener get() {
        // The proxy is resolved at call time. Whether several delegates share one proxy depends on
        // how the WeakMapAtlasListenerProxy binding is scoped.
        return (GraphicsListener) Preconditions.checkNotNull(new GraphicsDelegate(this.utils.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static ControllerFactory create(ServiceModule module, Provider<WeakMapAtlasListenerProxy> utils) {
        return new ControllerFactory(module, utils);
    }
}

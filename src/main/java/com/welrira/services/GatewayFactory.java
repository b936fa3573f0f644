/*
 * Provides the Dispatcher binding as a new GlQueueRunner wrapped around the SurfaceViewHolder from
 * its provider, one runner per get() call.
 */
package com.welrira.services;

import com.welrira.tilerender.GlQueueRunner;
import com.welrira.j.contracts.Dispatcher;
import com.welrira.j.contracts.SurfaceViewHolder;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class GatewayFactory implements Factory<Dispatcher> {
    private final Provider<SurfaceViewHolder> gateway;
    private final ServiceModule module;

    private GatewayFactory(ServiceModule module, Provider<SurfaceViewHolder> gateway) {
        this.module = module;
        this.gateway = gateway;
    }

    @Override
    public final Dispatcher get() {
        // The holder is fetched each time, so every runner is tied to whatever SurfaceViewHolder
        // that binding returns when get() runs.
        return (Dispatcher) Preconditions.checkNotNull(new GlQueueRunner(this.gateway.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static GatewayFactory create(ServiceModule module, Provider<SurfaceViewHolder> gateway) {
        return new GatewayFactory(module, gateway);
    }
}

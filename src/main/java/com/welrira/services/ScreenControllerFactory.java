/*
 * Builds a TouchAutoHider for Dagger around the VisibilityModel that its provider supplies.
 */
package com.welrira.services;

import com.welrira.ui.controller.TouchAutoHider;
import com.welrira.ui.model.VisibilityModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ScreenControllerFactory implements Factory<TouchAutoHider> {
    private final ServiceModule module;
    private final Provider<VisibilityModel> modelProvider;

    @Override
    public TouchAutoHider get() {
        // The model is fetched at every get(), so two TouchAutoHider instances share a model only
        // if the provider returns the same instance both times.
        return Preconditions.checkNotNull(new TouchAutoHider(this.modelProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    private ScreenControllerFactory(ServiceModule module, Provider<VisibilityModel> modelProvider) {
        this.module = module;
        this.modelProvider = modelProvider;
    }

    public static ScreenControllerFactory create(ServiceModule module, Provider<VisibilityModel> modelProvider) {
        return new ScreenControllerFactory(module, modelProvider);
    }
}

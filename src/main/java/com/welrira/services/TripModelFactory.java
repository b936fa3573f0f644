/*
 * Gives Dagger a SelectedPointModel built from the data model of a DataSupplier that is resolved
 * inside each get() call.
 */
package com.welrira.services;

import com.welrira.j.contracts.DataSupplier;
import com.welrira.ui.model.SelectedPointModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * The SelectedPointModel starts from the location the DataSupplier reports at the moment get() is
 * called.
 */
public final class TripModelFactory implements Factory<SelectedPointModel> {
    private final ServiceModule module;
    private final Provider<DataSupplier> profileProvider;

    @Override
    public SelectedPointModel get() {
        // If the provider returns null, the getDataModel() call throws a NullPointerException
        // before any SelectedPointModel is built.
        return Preconditions.checkNotNull(new SelectedPointModel(this.profileProvider.get().getDataModel()), "Cannot return null from a non-@Nullable @Provides method");
    }

    private TripModelFactory(ServiceModule module, Provider<DataSupplier> profileProvider) {
        this.module = module;
        this.profileProvider = profileProvider;
    }

    /**
     * create only stores the provider; nothing is read from it until get().
     */
    public static TripModelFactory create(ServiceModule module, Provider<DataSupplier> profileProvider) {
        return new TripModelFactory(module, profileProvider);
    }
}

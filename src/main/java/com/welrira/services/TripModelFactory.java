package com.welrira.services;

import com.welrira.j.contracts.DataSupplier;
import com.welrira.ui.model.NavigationModel2;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * The NavigationModel2 starts from the location the DataSupplier reports at the moment get() is
 * called.
 */
public final class TripModelFactory implements Factory<NavigationModel2> {
    private final ServiceModule module;
    private final Provider<DataSupplier> profileProvider;

    @Override
    public NavigationModel2 get() {
        // The location is read on each call and is not tracked afterwards.
        return (NavigationModel2)Preconditions.checkNotNull(new NavigationModel2(this.profileProvider.get().getDataModel()), "Cannot return null from a non-@Nullable @Provides method");
    }

    private TripModelFactory(ServiceModule module, Provider<DataSupplier> profileProvider) {
        this.module = module;
        this.profileProvider = profileProvider;
    }

    public static TripModelFactory create(ServiceModule module, Provider<DataSupplier> profileProvider) {
        return new TripModelFactory(module, profileProvider);
    }
}

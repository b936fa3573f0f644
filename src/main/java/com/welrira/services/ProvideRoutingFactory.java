/*
 * Dagger factory whose product comes from ServiceModule.provideCoreAgent, given a Context and a
 * JobExecutor. create() stores the module and the two providers, and get() resolves both and
 * passes them to that static method. provideRouting makes the same call for code that already
 * holds both values and returns it typed as NearbyCarParksRequester, while get() returns Object
 * because the class implements the raw Factory type.
 */
package com.welrira.services;

import android.content.Context;

import com.welrira.services.core.NearbyCarParksRequester;
import com.welrira.ui.utils.jobdialogs.JobExecutor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Delegates creation to the static ServiceModule.provideCoreAgent instead of a constructor.
 */
public final class ProvideRoutingFactory implements Factory {
    private final ServiceModule module;
    private final Provider<Context> contextProvider;
    /**
     * Supplies the JobExecutor, passed second to provideCoreAgent.
     */
    private final Provider<JobExecutor> utilsProvider;

    @Override
    public final Object get() {
        // Unlike constructor calls, this static method could return null, so the check here can
        // actually throw.
        return Preconditions.checkNotNull(ServiceModule.provideCoreAgent(this.contextProvider.get(), this.utilsProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    private ProvideRoutingFactory(ServiceModule module, Provider<Context> contextProvider, Provider<JobExecutor> utilsProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
        this.utilsProvider = utilsProvider;
    }

    public static ProvideRoutingFactory create(ServiceModule module, Provider<Context> contextProvider, Provider<JobExecutor> utilsProvider) {
        return new ProvideRoutingFactory(module, contextProvider, utilsProvider);
    }

    /**
     * Same construction path as get() for callers that already hold a Context and executor; the
     * null rule applies in the same way.
     */
    public static NearbyCarParksRequester provideRouting(Context context, JobExecutor utils) {
        // Throws NullPointerException with the given message if provideCoreAgent returns null.
        return Preconditions.checkNotNull(ServiceModule.provideCoreAgent(context, utils), "Cannot return null from a non-@Nullable @Provides method");
    }
}

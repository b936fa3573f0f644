/*
 * Supplies a new MapWorker built from a JobExecutor, a WorkIndicatorProxy and an ErrorMessageModel
 * on each get() call. The resulting MapWorker type is consumed by MapServiceFactory and
 * ControllerModuleFactory. ResourcesModelFactory is the factory here that builds an
 * ErrorMessageModel.
 */
package com.welrira.services;

import com.welrira.services.map.MapWorker;
import com.welrira.ui.model.ErrorMessageModel;
import com.welrira.ui.model.WorkIndicatorProxy;
import com.welrira.ui.utils.jobdialogs.JobExecutor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class MapWorkerFactory implements Factory {
    private final ServiceModule module;
    private final Provider<JobExecutor> utilsProvider;
    private final Provider<WorkIndicatorProxy> modelProvider;
    /**
     * Supplies the ErrorMessageModel, which is the third MapWorker argument despite the field's
     * name.
     */
    private final Provider<ErrorMessageModel> settingsModelProvider;

    @Override
    public final Object get() {
        // The three providers are called in parameter order: executor, progress proxy, then error
        // model. A throwing provider stops construction before the later ones run.
        return Preconditions.checkNotNull(new MapWorker(this.utilsProvider.get(), this.modelProvider.get(), this.settingsModelProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    private MapWorkerFactory(ServiceModule module, Provider<JobExecutor> utilsProvider, Provider<WorkIndicatorProxy> modelProvider, Provider<ErrorMessageModel> settingsModelProvider) {
        this.module = module;
        this.utilsProvider = utilsProvider;
        this.modelProvider = modelProvider;
        this.settingsModelProvider = settingsModelProvider;
    }

    public static MapWorkerFactory create(ServiceModule module, Provider<JobExecutor> utilsProvider, Provider<WorkIndicatorProxy> modelProvider, Provider<ErrorMessageModel> settingsModelProvider) {
        return new MapWorkerFactory(module, utilsProvider, modelProvider, settingsModelProvider);
    }
}

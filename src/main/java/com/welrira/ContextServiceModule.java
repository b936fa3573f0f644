/*
 * Registers a subcomponent that injects ContextService members with ServiceModule bindings; its
 * empty builder takes seeding and building from AndroidInjector.Builder.
 */
package com.welrira;

import com.welrira.services.ServiceModule;
import com.welrira.services.context.ContextService;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@dagger.Module(subcomponents = ContextServiceModule.ContextServiceSubcomponent.class)
public abstract class ContextServiceModule {

    @Subcomponent(modules = ServiceModule.class)
    public interface ContextServiceSubcomponent extends AndroidInjector<ContextService> {
        @Subcomponent.Builder
        public abstract class ContextServiceBuilder extends AndroidInjector.Builder<ContextService> {

        }
    }

}

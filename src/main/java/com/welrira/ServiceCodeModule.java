/*
 * Registers a subcomponent that injects ServiceCodeActivity; it adds no modules, so the activity's
 * dependencies must come from the parent graph.
 */
package com.welrira;

import com.welrira.ui.activity.menus.settings.ServiceCodeActivity;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@dagger.Module(subcomponents = ServiceCodeModule.ServiceCodeSubcomponent.class)
public abstract class ServiceCodeModule {

    @Subcomponent
    public interface ServiceCodeSubcomponent extends AndroidInjector<ServiceCodeActivity> {
        @Subcomponent.Builder
        public abstract class ServiceCodeBuilder extends AndroidInjector.Builder<ServiceCodeActivity> {

        }
    }

}

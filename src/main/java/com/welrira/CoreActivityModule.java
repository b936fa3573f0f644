/*
 * Registers a subcomponent that injects MainEntryActivity; it adds no modules, so the activity's
 * dependencies must come from the parent graph.
 */
package com.welrira;

import com.welrira.ui.activity.core.MainEntryActivity;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@dagger.Module(subcomponents = CoreActivityModule.CoreActivitySubcomponent.class)
public abstract class CoreActivityModule {

    @Subcomponent
    public interface CoreActivitySubcomponent extends AndroidInjector<MainEntryActivity> {
        @Subcomponent.Builder
        public abstract class CoreActivityBuilder extends AndroidInjector.Builder<MainEntryActivity> {

        }
    }

}

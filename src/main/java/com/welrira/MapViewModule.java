/*
 * Registers a subcomponent that injects MapViewActivity with MapModule bindings; its empty builder
 * inherits seeding and building from AndroidInjector.Builder.
 */
package com.welrira;

import com.welrira.ui.activity.map.MapModule;
import com.welrira.ui.activity.map.MapViewActivity;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@dagger.Module(subcomponents = MapViewModule.MapViewSubcomponent.class)
public abstract class MapViewModule {

    @Subcomponent(modules = MapModule.class)
    public interface MapViewSubcomponent extends AndroidInjector<MapViewActivity> {
        @Subcomponent.Builder
        public abstract class MapViewBuilder extends AndroidInjector.Builder<MapViewActivity> {

        }
    }

}

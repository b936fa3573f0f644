/*
 * Registers a subcomponent that injects MainMenuActivity with bindings from
 * MainMenuActivityModule; its empty builder inherits seeding and building from
 * AndroidInjector.Builder.
 */
package com.welrira;

import com.welrira.ui.activity.menus.MainMenuActivity;
import com.welrira.ui.activity.menus.MainMenuActivityModule;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@dagger.Module(subcomponents = MainMenuModule.MainMenuSubcomponent.class)
public abstract class MainMenuModule {

    @Subcomponent(modules = MainMenuActivityModule.class)
    public interface MainMenuSubcomponent extends AndroidInjector<MainMenuActivity> {
        @Subcomponent.Builder
        public abstract class MainMenuBuilder extends AndroidInjector.Builder<MainMenuActivity> {

        }
    }

}

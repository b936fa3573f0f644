/*
 * Registers a subcomponent that injects MicroEmulator; it has no modules of its own, so its
 * dependencies must come from the parent graph.
 */
package com.welrira;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

import org.microemu.android.MicroEmulator;

@dagger.Module(subcomponents = MicroEmulatorModule.MicroEmulatorSubcomponent.class)
public abstract class MicroEmulatorModule {

    @Subcomponent
    public interface MicroEmulatorSubcomponent extends AndroidInjector<MicroEmulator> {
        @Subcomponent.Builder
        public abstract class MicroEmulatorBuilder extends AndroidInjector.Builder<MicroEmulator> {

        }
    }

}

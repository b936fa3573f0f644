package com.welrira;

/**
 * Gathers the modules that register one injector subcomponent per injected class: the
 * activities, the service and the Bluetooth receiver that WelriRaComponent's dispatching injectors
 * list.
 */
@dagger.Module(includes = {MainMenuModule.class, MapViewModule.class, CoreActivityModule.class, MicroEmulatorModule.class,
        ServiceCodeModule.class, ContextServiceModule.class, BluetoothAutostartModule.class})
public abstract class ApplicationBase {
}

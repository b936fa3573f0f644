package com.welrira;

import com.welrira.lifecycle.callbacks.ForegroundCallbacks;

import dagger.BindsInstance;
import dagger.Component;
import dagger.android.AndroidInjectionModule;

import javax.inject.Singleton;

/**
 * Singleton root graph. The Application instance is bound through the builder, so it must be
 * supplied before build.
 */
@Component(modules = {AndroidInjectionModule.class, AppModule.class, ApplicationBase.class})
@Singleton
public interface AppComponent {

    void inject(Application app);
    // Exposes the lifecycle callbacks that Application registers for activity tracking.
    ForegroundCallbacks logger();

    @Component.Builder
    interface Builder {
        @BindsInstance
        Builder application(Application app);
        AppComponent build();
    }
}

/*
 * Chooses which RegistrationStore implementation the app gets and builds it from the injected
 * Context on each get() call.
 */
package com.welrira.services;

import android.content.Context;

import com.welrira.AppConfig;
import com.welrira.services.core.RegistrationStore;
import com.welrira.services.context.SsoConfigStore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ContextStorageFactory implements Factory<RegistrationStore> {
    private final Provider<Context> context;
    private final ServiceModule module;

    private ContextStorageFactory(ServiceModule module, Provider<Context> context) {
        this.module = module;
        this.context = context;
    }

    /**
     * The method returns RegistrationStore without a cast. That only compiles because
     * SsoConfigStore is a RegistrationStore subtype, so either branch can be handed back.
     */
    @Override
    public final RegistrationStore get() {
        // The Context is fetched once and used by whichever branch runs, so exactly one provider
        // call happens per get().
        Context context = this.context.get();
        // The build flag picks the SSO-aware store over the plain one
        return Preconditions.checkNotNull(AppConfig.USE_SSO_CONFIG ? new SsoConfigStore(context) : new RegistrationStore(context), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static ContextStorageFactory create(ServiceModule module, Provider<Context> context) {
        return new ContextStorageFactory(module, context);
    }
}

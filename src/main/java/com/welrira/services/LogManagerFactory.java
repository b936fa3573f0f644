/*
 * Hands Dagger the EventLogger that ClientEventLogger.getInstance() returns instead of
 * constructing one, so get() yields whatever instance that method gives back.
 */
package com.welrira.services;

import com.welrira.services.core.logs.ClientEventLogger;
import com.welrira.services.core.logs.EventLogger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class LogManagerFactory implements Factory<EventLogger> {
    private final ServiceModule module;

    @Override
    public EventLogger get() {
        // checkNotNull throws if getInstance() returns null; the cast restates the EventLogger
        // type of the returned value.
        return (EventLogger)Preconditions.checkNotNull(ClientEventLogger.getInstance(), "Cannot return null from a non-@Nullable @Provides method");
    }

    private LogManagerFactory(ServiceModule module) {
        this.module = module;
    }

    public static LogManagerFactory create(ServiceModule module) {
        return new LogManagerFactory(module);
    }
}

/*
 * Hands the job's remote connection to a NavigationService so it can persist its session,
 * returning nothing; any exception from persistSession propagates out of execute.
 */
package com.welrira.jobs;

import com.welrira.exceptions.RemoteServiceException;
import com.welrira.services.core.NavigationService;
import com.welrira.services.remote.RemoteConnection;

import java.io.IOException;

public final class ListenerNotifyJob extends ResponseJob<Void> {

    private final NavigationService listener;

    @Override
    protected final Void execute(RemoteConnection remoteConnection) throws RemoteServiceException, IOException {
        this.listener.persistSession(remoteConnection);
        return null;
    }

    public ListenerNotifyJob(NavigationService listener) {
        this.listener = listener;
    }
}

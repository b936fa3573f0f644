/*
 * After the keep-alive from ResponseJob, hands the connection to the navigation service's
 * persistSession and returns null; the service is fixed at construction.
 */
package com.welrira.jobs;

import com.welrira.exceptions.RemoteServiceException;
import com.welrira.services.core.NavigationService;
import com.welrira.services.remote.RemoteConnection;

import java.io.IOException;

public final class ServiceBindJob extends ResponseJob {

	private final NavigationService service;

	public ServiceBindJob(NavigationService navigationService) {
		this.service = navigationService;
	}

	@Override
	public final Object execute(RemoteConnection connection) throws RemoteServiceException, IOException {
		service.persistSession(connection);
		return null;
	}
}

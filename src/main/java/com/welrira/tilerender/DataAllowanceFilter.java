/*
 * Accepts a keyed item only when the clock reports positive elapsed time since its key and a
 * network service is present and allows data; zero or negative elapsed time rejects it before the
 * network is asked.
 */
package com.welrira.tilerender;

import com.welrira.Clock;
import com.welrira.datamodel.KeyFilter;
import com.welrira.datamodel.Keyed;
import com.welrira.services.core.RoamingListener;

import javax.inject.Inject;

public final class DataAllowanceFilter implements KeyFilter
{
	private final RoamingListener networkService;
	private final Clock config;

	@Inject
	public DataAllowanceFilter(RoamingListener networkService, Clock config)
	{
		this.networkService = networkService;
		this.config = config;
	}

	@Override
	public final boolean matches(Keyed keyed)
	{
		long key = keyed.getKey();

		boolean proceed = this.config.elapsedSince(key) > 0L;
		
		return proceed && networkService != null && networkService.isDataAllowed();
	}
}

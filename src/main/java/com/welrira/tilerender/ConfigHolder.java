/*
 * Marker object that keeps the Clock passed at construction and exposes nothing.
 */
package com.welrira.tilerender;

import com.welrira.Clock;
import com.welrira.j.contracts.EmptyMarker;

public final class ConfigHolder implements EmptyMarker
{
	@SuppressWarnings("unused")
	private final Clock config;
	
	public ConfigHolder(Clock config)
	{
		this.config = config;
	}
}

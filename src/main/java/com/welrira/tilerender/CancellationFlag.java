/*
 * One-way toggle: prepare marks it cancelled, isReady reports that, and nothing clears it.
 */
package com.welrira.tilerender;

import com.welrira.j.contracts.Toggle;

public final class CancellationFlag implements Toggle
{
	private boolean cancelled;

	@Override
	public final void prepare()
	{
		this.cancelled = true;
	}

	@Override
	public final boolean isReady()
	{
		return this.cancelled;
	}
}

/*
 * Resettable whose update does nothing, for slots with no work.
 */
package com.welrira.tilerender;

import com.welrira.j.contracts.Resettable;

public final class NoOpWatcher implements Resettable
{
	@Override
	public final void update()
	{
		// intentionally no-op
	}
}

/*
 * Disposable whose update does nothing, for slots with no work.
 */
package com.welrira.tilerender;

import com.welrira.j.contracts.Disposable;

public final class NoOpCallback implements Disposable
{
	@Override
	public final void update()
	{
		// intentionally no-op
	}
}

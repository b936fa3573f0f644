/*
 * Reports a private boolean flag, false until set, as the predicate's done state.
 */
package com.welrira.tilerender;

import com.welrira.j.contracts.Predicate;

public final class BooleanFlag implements Predicate
{
	private boolean flag;

	@Override
	public final boolean isDone()
	{
		return this.flag;
	}
}

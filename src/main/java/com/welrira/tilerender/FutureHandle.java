/*
 * Pairs a Future with a Toggle and hands out only the toggle, through getSource.
 */
package com.welrira.tilerender;

import com.welrira.j.contracts.ToggleProvider;
import com.welrira.j.contracts.Toggle;

import java.util.concurrent.Future;

public final class FutureHandle<T> implements ToggleProvider<T>
{
	private final Future<T> future;
	private final Toggle flag;

	public FutureHandle(Future<T> future, Toggle flag)
	{
		this.future = future;
		this.flag = flag;
	}

	@Override
	public final Toggle getSource()
	{
		return this.flag;
	}
}

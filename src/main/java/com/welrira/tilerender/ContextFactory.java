/*
 * Dagger factory that builds a new MemoryClassReader from the injected Context provider on every
 * get call; instances come only from the static create method because the constructor is private.
 */
package com.welrira.tilerender;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ContextFactory implements Factory
{
	private final Provider<Context> contextProvider;

	@Override
	public final Object get()
	{
		return new MemoryClassReader(contextProvider.get());
	}

	private ContextFactory(Provider<Context> provider)
	{
		this.contextProvider = provider;
	}

	public static ContextFactory create(Provider<Context> context)
	{
		return new ContextFactory(context);
	}
}

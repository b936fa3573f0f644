/*
 * Closes a Closeable and returns any IOException instead of throwing it, so the caller can carry
 * on and decide what to do with the failure.
 */
package com.welrira.io;

import java.io.Closeable;
import java.io.IOException;

/**
 * Closes a stream and hands back the failure instead of throwing it.
 */
final class StreamCloser
{
	private StreamCloser()
	{
	}

	/**
	 * Returns the exception the close threw, or null when the stream closed (or was null).
	 */
	static IOException close(Closeable stream)
	{
		if (stream == null)
		{
			return null;
		}
		try
		{
			// Only IOException is caught; an unchecked exception from close still propagates.
			stream.close();
			return null;
		}
		catch (IOException e)
		{
			return e;
		}
	}
}

package com.welrira.io;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Close helpers that never throw.
 */
public class StreamUtils
{
	public static final String TAG = StreamUtils.class.getSimpleName();

	/**
	 * Any failure from the close is dropped.
	 */
	public static void closeQuietly(InputStream stream)
	{
		// a failure to close is ignored
		if (StreamCloser.close(stream) != null)
		{
			(new Object[1])[0] = stream;
		}
	}

	public static void closeQuietly(OutputStream stream)
	{
		// a failure to close is ignored
		if (StreamCloser.close(stream) != null)
		{
			(new Object[1])[0] = stream;
		}
	}
}

/*
 * Computes a SHA-1 hash of the bytes written: each write overload feeds one MessageDigest, and
 * close stores the final hash in the public digest field.
 */
package com.welrira.io;

import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Sha1OutputStream extends OutputStream
{

	private final MessageDigest messageDigest;

	public byte[]	digest;

	public Sha1OutputStream()
	{
		try
		{
			messageDigest = MessageDigest.getInstance("SHA-1");
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new RuntimeException(e);
		}
	}

	/**
	 * update
	 */
	@Override
	public final void write(int b)
	{
		messageDigest.update((byte) (b & 0xFF));
	}

	/**
	 * update
	 */
	@Override
	public final void write(byte[] b, int off, int len)
	{
		messageDigest.update(b, off, len);
	}

	/**
	 * update
	 */
	@Override
	public final void write(byte[] b)
	{
		messageDigest.update(b, 0, b.length);
	}

	@Override
	public final void close()
	{
		// MessageDigest.digest() resets the digest, so without this check a second close would
		// overwrite the hash with that of no input.
		if (digest == null)
		{
			digest = messageDigest.digest();
		}
	}
}

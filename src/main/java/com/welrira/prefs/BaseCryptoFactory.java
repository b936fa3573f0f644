/*
 * Encrypts and decrypts streams with AES, keeping the key material across runs in a private
 * SharedPreferences file. initCipher takes the first transformation that is available, then the
 * lazily cached key from getKey and the cached IV from getIv. Both are created on first use and
 * stored Base64-encoded, so later runs reuse them. The key comes from PBKDF2 over the subclass's
 * getPassword and a stored salt; where PBKDF2 is unavailable, a random AES key is generated and
 * stored instead. Cipher setup failures reach callers as IOException.
 */
package com.welrira.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.welrira.logging.DebugLog;
import com.welrira.utils.Base64;
import com.welrira.utils.Base64DecoderException;
import com.welrira.utils.Formatter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public abstract class BaseCryptoFactory implements CryptoFactory {

	private static String tag = BaseCryptoFactory.class.getSimpleName();

	/**
	 * Tried in order by createCipher; GCM gets a 12-byte IV and CBC gets one the size of the
	 * cipher block.
	 */
	private final static String[] ALGORITHMS = {"AES/GCM/NoPadding", "AES/CBC/PKCS5Padding"};

	private final SecureRandom random = new SecureRandom();
	private final SharedPreferences preferences;
	/**
	 * Assigned only by getKey and never replaced once set, even if getPassword later returns
	 * something else.
	 */
	private Key key;
	private IvParameterSpec iv;

	protected BaseCryptoFactory(final Context ctx) {
		this.preferences = ctx.getSharedPreferences("security_provider",
				android.content.Context.MODE_PRIVATE);
	}

	public abstract String getPassword() throws GeneralSecurityException;

	/**
	 * If createKey throws, key stays null and the next call tries again.
	 */
	private synchronized Key getKey() throws GeneralSecurityException {
		if (key == null) {
			key = createKey();
		}
		return key;
	}

	private Key createKey() throws GeneralSecurityException {
		try {
			final SecretKeyFactory secretKeyFactory =
					SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
			final byte[] salt = readOrCreateBytes(preferences, "pref.salt", random, 16, false);
			// Uses 1000 iterations and a 128-bit output. The 16-byte salt is stored once, so the
			// same password yields the same key in later runs.
			final PBEKeySpec keySpec = new PBEKeySpec(getPassword().toCharArray(), salt, 1000, 128);
			return new SecretKeySpec(secretKeyFactory.generateSecret(keySpec).getEncoded(), "AES");
		} catch (final NoSuchAlgorithmException ignored) {
			// no PBKDF2 available: fall back to a random key kept in the preferences
			byte[] key = readBytes(preferences, "pref.key");
			// A stored key of any length other than 16 bytes is replaced, and the new key is
			// persisted before it is returned.
			if ((key == null) || (key.length != 128 / Byte.SIZE)) {
				final KeyGenerator generator = KeyGenerator.getInstance("AES");
				generator.init(128, random);
				final SecretKey secretKey = generator.generateKey();
				key = secretKey.getEncoded();
				writeBytes(preferences, "pref.key", key);
				return secretKey;
			} else
				return new SecretKeySpec(key, "AES");
		}
	}

	/**
	 * The first IV returned is cached, and later calls ignore length until initCipher clears iv.
	 */
	private synchronized IvParameterSpec getIv(final int length, final boolean allowOverride) {
		if (iv == null) {
			final byte[] iv = readOrCreateBytes(preferences, "pref.iv", random, length, allowOverride);
			this.iv = new IvParameterSpec(iv);
		}
		return iv;
	}

	private static byte[] readOrCreateBytes(
		final SharedPreferences preferences, final String key, final SecureRandom random,
		final int length, final boolean allowOverride) {

		byte[] bytes = readBytes(preferences, key);
		// Regenerates when nothing decodable is stored, or when the length differs and override is
		// not allowed; the fresh bytes replace the stored entry.
		if ((bytes == null)
				|| ((bytes.length != length) && (!allowOverride))) {

			bytes = new byte[length];
			random.nextBytes(bytes);
			writeBytes(preferences, key, bytes);
		}
		return bytes;
	}

	private static byte[] readBytes(final SharedPreferences preferences, final String key) {
		final String b64Value = preferences.getString(key, null);
		// Blank or non-Base64 values count as absent and give null.
		if (Formatter.isNotBlank((CharSequence) b64Value)) {
			try {
				return Base64.decode(b64Value);
			} catch (final Base64DecoderException ignored) {
			}
		}
		return null;
	}

	private static void writeBytes(
		final SharedPreferences preferences, final String key, final byte[] bytes) {

		// commit() writes synchronously, so the value is stored before the caller goes on.
		preferences.edit().putString(key, Base64.encode(bytes)).commit();
	}

	@Override
	public final InputStream openInput(final File file) throws IOException {
		return wrapInput(new FileInputStream(file));
	}

	@Override
	public final InputStream wrapInput(final InputStream is) throws IOException {
		try {
			// close() is overridden to close only the wrapped stream, bypassing
			// CipherInputStream's own close.
			return new CipherInputStream(is, initCipher(Cipher.DECRYPT_MODE)) {
					@Override
					public final void close() throws IOException {
						in.close();
					}
				};
		} catch (final GeneralSecurityException ex) {
			DebugLog.isEnabled();
			throw new IOException(ex);
		}
	}

	@Override
	public final OutputStream openOutput(final File file) throws IOException {
		return wrapOutput(new FileOutputStream(file));
	}

	@Override
	public final OutputStream wrapOutput(final OutputStream os) throws IOException {
		try {
			return new CipherOutputStream(os, initCipher(Cipher.ENCRYPT_MODE));
		} catch (final GeneralSecurityException ex) {
			DebugLog.isEnabled();
			throw new IOException(ex);
		}
	}

	private Cipher initCipher(final int mode) throws GeneralSecurityException {
		final Cipher cipher = createCipher();
		// testing is true when GCM was obtained; only then may a stored IV of another length be
		// tried first.
		final boolean testing = ALGORITHMS[0].equals(cipher.getAlgorithm());
		final int length = testing ? 12 : cipher.getBlockSize();
		try {
			cipher.init(mode, getKey(), getIv(length, testing));
		} catch (final InvalidAlgorithmParameterException ignored) {
			iv = null;
			cipher.init(mode, getKey(), getIv(length, false));
		}
		return cipher;
	}

	private static Cipher createCipher() throws GeneralSecurityException {
		GeneralSecurityException lastException = null;
		for (final String algorithm : ALGORITHMS) {
			try {
				return Cipher.getInstance(algorithm);
			} catch (final GeneralSecurityException ex) {
				lastException = ex;
			}
		}
		// Reached only when every transformation failed; this is the exception from the last one
		// tried.
		throw lastException;
	}
}

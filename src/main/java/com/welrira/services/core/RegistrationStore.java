/*
 * Keeps the login token and secret in memory and persists them to a primary and a backup file in
 * the app's files directory. Each file is a fixed 1024-byte record: version short 0, a presence
 * flag, and, when both values are set, two byte tables. restore() first migrates older files into
 * this format, then reads the primary, falls back to the backup, and clears the fields if neither
 * yields credentials. login() and logout() update the fields and rewrite both files.
 */
package com.welrira.services.core;

import android.content.Context;

import com.pellevio.exceptions.ServerExceptionIdentifiers;
import com.pellevio.io.IOUtil;
import com.welrira.io.StreamUtils;
import com.welrira.settings.DefaultSettingsStore;
import com.welrira.settings.RegistryKeys;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class RegistrationStore implements StateProbe {

	private static final String LOG_TAG = RegistrationStore.class.getSimpleName();

	private final DefaultSettingsStore settings;
	public String token;
	public String secret;
	private final Context context;
	/** Set by the answers to the login; not stored, so every start begins with the service up. */
	private volatile boolean serviceDown;

	public RegistrationStore(final Context context) {
		this.context = context;
		this.settings = new DefaultSettingsStore(context);
	}

	@Override
	public final boolean isOnline() {
		// Online means both values are set; a token without a secret counts as logged out.
		return this.token != null && this.secret != null;
	}

	@Override
	public final boolean isServiceDown() {
		return this.serviceDown;
	}

	/**
	 * Records the server's answer to the login: an internal error, the backup mode or throttling
	 * mean the service cannot serve now; any other answer shows it is up.
	 */
	public final void onLoginAnswer(Integer errno) {
		// A null errno sets the flag to false, the same as any code not listed.
		this.serviceDown = errno != null && (errno == ServerExceptionIdentifiers.E_INTERNAL_SERVER_ERROR
				|| errno == ServerExceptionIdentifiers.E_BACKUP_MODE || errno == ServerExceptionIdentifiers.E_THROTTLING);
	}

	public final void restore() {
		// Migration tries the legacy file, then the first backup-format file, and only if both
		// fail the second one; any success writes both current files, which the reads below then
		// pick up.
		if (!this.readLegacyFile() && !this.readBackupFile("nx.reginfo.1.rsr")) {
            this.readBackupFile("nx.reginfo.bak.1.rsr");
        }
        final Object[] places = {this.getPrimaryFileName(), this.getBackupFileName()};
        try {
			// If the primary reads but holds no credentials, the backup is tried. If opening or
			// reading the primary throws, for example because the file is missing, the catch below
			// tries the backup alone. The fields are cleared when that also fails.
			if (!this.readFile(this.getPrimaryFileName()) && !this.readFile(this.getBackupFileName())) {
                this.clearFields();
                return;
            }
			return;
		} catch (final IOException e1) {
			try {
				if (!this.readFile(this.getBackupFileName())) {
                    this.clearFields();
                    return;
                }
				return;
			} catch (final IOException e2) {
				this.clearFields();
				return;
			}
		}
	}

	/**
	 * With sso true, the stored SSO token setting is removed as well; in both cases the fields are
	 * cleared and the credential files rewritten.
	 */
	public final void logout(boolean sso) {
		if (sso) {
			this.settings.remove(RegistryKeys.SSO_TOKEN);
		}
		this.clearCredentials();
	}

	public final boolean login(final String token, final String secret, final boolean sso) {
		boolean z = true;
		this.logout(sso);
		this.token = token;
		this.secret = secret;
		try {
			this.saveCredentials();
		} catch (final IOException e1) {
			// saveCredentials throws only when the backup file cannot be written; the login is
			// then rolled back with the SSO token removed too, and false is returned.
			this.logout(true);
			z = false;
		}
		return z;
	}

	public final void clearCredentials() {
		this.token = null;
		this.secret = null;
		// Write failures are ignored here, so the fields are cleared even when the files still
		// hold the old values.
		try {
			this.saveCredentials();
		} catch (final IOException e1) {
		}
	}

	final void saveCredentials() throws IOException {
		try {
			final Object[] places = {this.getPrimaryFileName(), this.getBackupFileName()};
			// The primary is written first, then the backup; if either throws, the backup is
			// written once more, so an exception escapes only when that second backup write also
			// fails.
			this.saveTo(this.getPrimaryFileName());
			this.saveTo(this.getBackupFileName());
		} catch (final IOException e) {
			this.saveTo(this.getBackupFileName());
		}
	}

	private void saveTo(final String id) throws IOException {
		this.writeRegistration(id, this.token, this.secret);
	}

	private void writeRegistration(final String id, final String token, final String secret) throws IOException {
		// every record is padded to a fixed size of 1024 bytes
		final byte[] buffer = new byte[1024];
		final ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			IOUtil.writeShort(bos, (short) 0);
			if (token == null || secret == null) {
				IOUtil.writeBoolean(bos, false);
			} else {
				IOUtil.writeBoolean(bos, true);
				IOUtil.saveByteTable(token.getBytes("UTF-8"), (OutputStream) bos);
				IOUtil.saveByteTable(secret.getBytes("UTF-8"), (OutputStream) bos);
			}
			bos.close();
			final byte[] tempBufferBytes = bos.toByteArray();
			// The serialized data must fit in 1024 bytes, or arraycopy throws; the rest of the
			// buffer stays zero.
			System.arraycopy(tempBufferBytes, 0, buffer, 0, tempBufferBytes.length);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}

		final File file = this.getFile(id);
		OutputStream output = null;
		try {
			output = new FileOutputStream(file);
			output.write(buffer);
			output.flush();
		} finally {
			if (output != null) {
				try {
					output.close();
				} catch (IOException e2) {
					// A failed close deletes the file so a partly written record is not read
					// later, then rethrows.
					file.delete();
					throw e2;
				}
			}
		}
		final Object[] places = {id};
	}



	private boolean readFile(final String name) throws IOException {
		final Object[] places = {name};
		final InputStream is = new FileInputStream(this.getFile(name));
		final byte[] bytes;
		try {
			bytes = IOUtil.readFully((InputStream) is);
		} finally {
			StreamUtils.closeQuietly(is);
		}
		final InputStream bais = new ByteArrayInputStream(bytes);
		try {
			final short version = IOUtil.readShort((InputStream) bais);
			// Only version 0 is understood; any other version, or a record with the flag false,
			// counts as no credentials.
			switch (version) {
				case 0:
                    if (IOUtil.readBoolean((InputStream) bais)) {
                        this.token = readString(bais);
                        this.secret = readString(bais);
                        return true;
                    }
					return false;
				default:
					final Object[] placeHolders3 = {version};
					return false;
			}
		} catch (IOException e) {
			// A truncated or malformed record also reads as no credentials, while failures to open
			// or read the file itself propagate to restore().
			return false;
		}
	}

	private File getFile(final String name) {
		return new File(this.context.getFilesDir(), name);
	}

	private static String readString(final InputStream is) throws IOException {
        final byte[] bytes = IOUtil.readByteTable(is);
        return new String(bytes, "UTF-8");
    }

    private static String readString(final DataInputStream dis) throws IOException {
        final byte[] bytes = new byte[dis.readShort()];
        dis.readFully(bytes);
        return new String(bytes, "UTF-8");
    }

	private boolean readLegacyFile() {
		boolean legacyFileProcessed = true;
		final File legacyFile = this.getFile("mp.reginfo");
		try {
			final DataInputStream dis = new DataInputStream(new FileInputStream(legacyFile));
			final Object[] placeHolders = {legacyFile};
			try {
				// Any version other than 0 is treated like a read error, leaving the legacy file
				// in place.
				if (dis.readShort() != 0) {
					throw new IOException();
                }
				if (dis.readBoolean()) {
					final String token = readString(dis);
					final String secret = readString(dis);
					this.writeRegistration("nx.reginfo", token, secret);
					this.writeRegistration("nx.reginfo.bak", token, secret);
				} else {
					legacyFileProcessed = false;
				}
			} finally {
				StreamUtils.closeQuietly(dis);
			}
		} catch (FileNotFoundException e1) {
			legacyFileProcessed = false;
		} catch (IOException e1) {
			legacyFileProcessed = false;
		}
		// the legacy file is removed once it has been migrated
		if (legacyFileProcessed) {
			legacyFile.delete();
		}
		return legacyFileProcessed;
	}

	private boolean readBackupFile(final String fileName) {
		FileInputStream is = null;
		try {
			is = new FileInputStream(this.getFile(fileName));
			// skip the record header
			IOUtil.skipExactly((InputStream) is, 14);
			// After the 14 skipped bytes come the presence flag and, when it is set, two byte
			// tables; on success the current files are written and both backup-format files
			// deleted.
			if (IOUtil.readBoolean((InputStream) is)) {
                final String token = readString(is);
                final String secret = readString(is);
                this.writeRegistration("nx.reginfo", token, secret);
                this.writeRegistration("nx.reginfo.bak", token, secret);
                this.getFile("nx.reginfo.1.rsr").delete();
                this.getFile("nx.reginfo.bak.1.rsr").delete();
                return true;
            }
			return false;
		} catch (FileNotFoundException e2) {
			return false;
		} catch (IOException e) {
			return false;
		} finally {
			StreamUtils.closeQuietly(is);
		}
	}

	private void clearFields() {
		this.token = null;
		this.secret = null;
	}

	/**
	 * Overridable; the migration steps still write the fixed names nx.reginfo and nx.reginfo.bak.
	 */
	protected String getPrimaryFileName() {
		return "nx.reginfo";
	}

	protected String getBackupFileName() {
		return "nx.reginfo.bak";
	}
}

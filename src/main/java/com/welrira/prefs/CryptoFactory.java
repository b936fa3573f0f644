/*
 * Declares how callers get input and output streams, either for a file or around an existing
 * stream; BaseCryptoFactory implements each one through a cipher.
 */
package com.welrira.prefs;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface CryptoFactory {

	public abstract InputStream openInput(File file) throws IOException;
	public abstract InputStream wrapInput(InputStream is) throws IOException;

	public abstract OutputStream openOutput(File file) throws IOException;
	public abstract OutputStream wrapOutput(OutputStream os) throws IOException;

} // CryptoFactory

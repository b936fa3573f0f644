/*
 * Parser for one versioned legacy file; LegacyMigrator.readLegacy drives it.
 */
package com.welrira.legacy;

import java.io.DataInputStream;
import java.io.IOException;

interface LegacyReader<T> {
	
	T read(DataInputStream input) throws IOException;

	String getFileName();
	
	int getVersion();

}

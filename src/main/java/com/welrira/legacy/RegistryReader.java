/*
 * Reads a legacy registry as an int count followed by that many UTF key and value pairs, and
 * returns them in read order.
 */
package com.welrira.legacy;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

final class RegistryReader implements LegacyReader {

	@Override
	public final Object read(final DataInputStream input) throws IOException {
		final Map<String, String> pairs = new LinkedHashMap<String, String>();
		int count = input.readInt();
		while (count-- > 0) {
			// A repeated key keeps its first position but takes the later value.
			pairs.put(input.readUTF(), input.readUTF());
		}
		return pairs;
	}

	@Override
	public final String getFileName() {
		return "mp.registry";
	}

	@Override
	public final int getVersion() {
		return 0;
	}
}

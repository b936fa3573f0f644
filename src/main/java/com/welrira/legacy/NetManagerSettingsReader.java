/*
 * Reads a legacy transfer-statistics record into a TransferStats built from a request count and
 * two long totals, one for upload and one for download.
 */
package com.welrira.legacy;

import com.pellevio.io.IOUtil;
import com.welrira.net.protocol.objects.TransferStats;

import java.io.DataInputStream;
import java.io.IOException;

final class NetManagerSettingsReader implements LegacyReader {

	@Override
	public final Object read(final DataInputStream input) throws IOException {
		final long gprsUp = IOUtil.readLong(input);
		// Each long is followed by an int that is read only to keep the stream aligned with the
		// next field.
		IOUtil.readInt(input);
		
		final long gprsDown = IOUtil.readLong(input);
		IOUtil.readInt(input);
		
		final int requestsCount = IOUtil.readInt(input);
		
		return new TransferStats(requestsCount, gprsUp, gprsDown);
	}

	@Override
	public final String getFileName() {
		return "nx.net.mgr";
	}

	@Override
	public final int getVersion() {
		return 0;
	}
}

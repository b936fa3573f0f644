/*
 * Reads a legacy POI category tree, where each group holds leaves that carry a selected flag. It
 * returns the set of selected leaf ids and reads past every other field.
 */
package com.welrira.legacy;

import com.pellevio.io.IOUtil;
import com.welrira.utils.IntSortedSet;

import java.io.DataInputStream;
import java.io.IOException;

final class PoiCategorySettingsReader implements LegacyReader {

	PoiCategorySettingsReader() {

	}

	@Override
	public final Object read(DataInputStream in) throws IOException {
        final IntSortedSet selectedCategories = new IntSortedSet();
        IOUtil.readInt(in); // common group id

		// Group and leaf counts are read as shorts, and a count of zero or below skips the loop.
		int gcount = IOUtil.readShort(in);
		while (gcount-- > 0) {
            IOUtil.readUTF(in); // group name
            final int gid = IOUtil.readInt(in);

			IOUtil.readByteTable(in); // keywords 

			int lcount = IOUtil.readShort(in);
			while (lcount-- > 0) {
                IOUtil.readUTF(in); // leaf name
                final int lid = IOUtil.readInt(in);
                final boolean selected = IOUtil.readBoolean(in);
                // categories of group 24 are never taken over
                if (selected && gid != 24) {
                    selectedCategories.add(lid);
                }
				// The leaf keyword table comes after the selected flag, so it must be read here to
				// keep the stream position for the next leaf.
				IOUtil.readByteTable(in); // keywords
			}
		}
		
		return selectedCategories;
	}

	@Override
	public final String getFileName() {
		return "POI.CATS.SETTINGS";
	}

	@Override
	public final int getVersion() {
		return 0;
	}
}

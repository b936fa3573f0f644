/*
 * Converts a legacy table of sound option ids into an array of levels. Each id is mapped through
 * the fixed table below, and ids the table does not know are dropped.
 */
package com.welrira.legacy;

import android.util.SparseIntArray;

import com.pellevio.io.IOUtil;
import com.welrira.utils.IntSortedSet;

import java.io.DataInputStream;
import java.io.IOException;

final class SoundManagerSettingsReader implements LegacyReader<int[]> {

    private final static SparseIntArray levelsById = new SparseIntArray() {{
        put(23, 50);
        put(8, 100);
        put(9, 200);
        put(24, 300);
        put(10, 500);
        put(11, 1000);
        put(26, 2000);
        put(27, 3000);
        put(28, 5000);
    }};

	@Override
	public final int[] read(DataInputStream input) throws IOException {
        final IntSortedSet masks = new IntSortedSet();
        for (final int option : IOUtil.readIntTable(input)) {
            // SparseIntArray.get returns 0 for an unmapped id, so 0 marks an unknown option. Every
            // mapped level is nonzero.
            final int mask = levelsById.get(option);
            if (mask != 0) {
                masks.add(mask);
            }
        }
        return masks.toArray();
	}

	@Override
	public final String getFileName() {
		return "nx.sound.mgr";
	}

	@Override
	public final int getVersion() {
		return 0;
	}
}

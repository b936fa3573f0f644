/*
 * Exposes track lines as a CompactTileSource: each index gives a LineItem whose landmarks come
 * from the matching CompactLines entry and whose rank is found through a two-step category table.
 * A 16-bit index per line points into an int dictionary. toBag writes the lines and both arrays
 * back under the keys the constructor reads.
 */
package com.welrira.datamodel.maps.compact;

import com.welrira.datamodel.maps.Countable;
import com.welrira.datamodel.maps.LandmarkSet;
import com.welrira.model.storage.PropertyBag;
import com.welrira.model.storage.PropertyBag.PropertyBagProvider;

public final class TrackList extends CompactTileSource implements PropertyBagProvider {
	final CompactLines lines;
	final int[] categoryDict;
	final short[] categoryIdxs;

	public TrackList(PropertyBag b) {
		this.lines = new CompactLines(b.getBag("lines"));
		this.categoryDict = b.getInts("category.dict");
		this.categoryIdxs = b.getShorts("category.idxs");
	}

	@Override public final PropertyBag toBag() {
		PropertyBag b = new PropertyBag();
		b.putBag("lines", lines);
		b.putObject("category.dict", categoryDict);
		b.putObject("category.idxs", categoryIdxs);

		return b;
	}

	@Override final Countable get(int index) {
		return new LineItem(index);
	}

	@Override final int size() {
		// The count comes from the lines alone, so categoryIdxs needs an entry for each line.
		return lines.lines.length;
	}

	private final class LineItem extends CompactBase implements Countable {
		private LineItem(int index) {
			super(index);
		}

		@Override public final int getRank() {
			// The mask reads the short as unsigned, so indices above 32767 still work, e.g.
			// (short)-1 becomes 65535.
			int categoryIndex = categoryIdxs[index] & 0xFFFF;
			return categoryDict[categoryIndex];
		}

		@Override public final LandmarkSet getLandmarks() {
			return lines.getLine(index);
		}
	}
}

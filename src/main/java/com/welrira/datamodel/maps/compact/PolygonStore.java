/*
 * Stores packed polygon vertices plus a list of polygons, each made of Primitive parts whose
 * indices refer to those vertices. Polygons are written as a varint polygon count, then per
 * polygon a varint part count followed by each part's own encoding; reading follows the same order
 * through a shared offset cursor.
 */
package com.welrira.datamodel.maps.compact;

import com.welrira.model.storage.PropertyBag;
import com.welrira.model.storage.PropertyBag.PropertyBagProvider;
import java.io.ByteArrayOutputStream;

public final class PolygonStore implements PropertyBagProvider {
	final PackedLandmarks vertices;
	final Polygon[] polygons;

	public PolygonStore(PropertyBag bag) {
		this.vertices = new PackedLandmarks(bag.getBag("vertices"));
		this.polygons = readPolygons(bag.getBytes("polygons"));
	}

	@Override
	public PropertyBag toBag() {
		PropertyBag bag = new PropertyBag();
		bag.putObject("vertices", this.vertices);
		
		final ByteArrayOutputStream os = new ByteArrayOutputStream();

		final int length = polygons.length;
		// The polygon count comes first so readPolygons can size its array before reading any
		// polygon.
		Varint.writeVarint(os, length);
		for (int i = 0; i < length; ++i)
			writePolygon(polygons[i], os);
		
		bag.putObject("polygons", os.toByteArray());
		
		return bag;
	}

	private static void writePolygon(Polygon poly, final ByteArrayOutputStream os) {
		final int length = poly.parts.length;
		Varint.writeVarint(os, length);
		for (int i = 0; i < length; ++i)
			poly.parts[i].write(os);
	}

	private static Polygon[] readPolygons(final byte[] data) {
		// One-element array used as a mutable read offset that Varint.readVarint and
		// Primitive.read advance in turn.
		final int[] ofs = new int[1];
		int count = Varint.readVarint(data, ofs);
		checkCount(count, data, ofs);
		Polygon[] result = new Polygon[count];

		for (int i = 0; i < count; ++i) {
			int partCount = Varint.readVarint(data, ofs);
			checkCount(partCount, data, ofs);
			Primitive[] parts = new Primitive[partCount];

			for (int p = 0; p < partCount; ++p) {
				parts[p] = Primitive.read(data, ofs);
			}

			result[i] = new Polygon(parts);
		}

		return result;
	}

	// every encoded element takes at least one byte
	private static void checkCount(int count, byte[] data, int[] ofs) {
		// Rejects negative counts and counts above the bytes left; with 10 bytes and the cursor at
		// 1, a count of 20 is rejected because only 9 bytes remain.
		if (count < 0 || count > data.length - ofs[0])
			throw new IllegalArgumentException();
	}
}

/*
 * Polylines stored as one shared packed point set and a list of Primitive entries whose indices
 * point into it. The constructor decodes the lines byte array, toBag re-encodes it in the same
 * layout, and getLine exposes one line as a LandmarkSet that looks up points lazily.
 */
package com.welrira.datamodel.maps.compact;

import com.welrira.datamodel.GeoLocation;
import com.welrira.datamodel.maps.LandmarkSet;
import com.welrira.model.storage.PropertyBag;
import com.welrira.model.storage.PropertyBag.PropertyBagProvider;
import java.io.ByteArrayOutputStream;

public final class CompactLines implements PropertyBagProvider {
    final PackedLandmarks points;
    final Primitive[] lines;

    public CompactLines(PropertyBag bag) {
        super();
        this.points = new PackedLandmarks(bag.getBag("points"));
        this.lines = readLines(bag.getBytes("lines"));
    }

    @Override
    public final PropertyBag toBag() {
        PropertyBag bag = new PropertyBag();
        bag.putBag("points", this.points);

        // Layout: a varint line count, then each Primitive's own encoding back to back.
        final ByteArrayOutputStream linesBuf = new ByteArrayOutputStream();
        final int linesLength = this.lines.length;
        Varint.writeVarint(linesBuf, linesLength);
        for (int i = 0; i < linesLength; i++) {
            this.lines[i].write(linesBuf);
        }

        bag.putObject("lines", linesBuf.toByteArray());

        return bag;
    }

    private static Primitive[] readLines(byte[] linesSource) {
        // One-element array used as a shared read cursor; readVarint and each Primitive.read
        // advance it past the bytes they consume.
        final int[] i = new int[1];
        final Primitive[] primitives = new Primitive[Varint.readVarint(linesSource, i)];
        for (int j = 0; j < primitives.length; j++) {
            primitives[j] = Primitive.read(linesSource, i);
        }

        return primitives;
    }

    final LandmarkSet getLine(int index) {
        final int[] indices = this.lines[index].indices;
        return new LandmarkSet() {
            @Override
            public final int size() {
                return indices.length;
            }

            @Override
            public final GeoLocation get(int i) {
                // Resolves through the line's indices, e.g. indices {4, 2} make get(1) return
                // points.landmarks[2].
                return CompactLines.this.points.landmarks[indices[i]];
            }
        };
    }
}

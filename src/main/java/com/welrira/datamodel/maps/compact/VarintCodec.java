/*
 * Signed variable-length longs and delta-coded point lists; writeSignedVarint and readSignedVarint
 * mirror each other, and readPoints decodes an x and a y value per point from one byte array.
 */
package com.welrira.datamodel.maps.compact;

import com.welrira.datamodel.FixedPointLocation;
import com.welrira.datamodel.GeoLocation;
import java.io.ByteArrayOutputStream;

public final class VarintCodec {

    // The lowest bit carries the sign, the rest the magnitude; 7 bits per byte, high bit marks continuation.
    static void writeSignedVarint(long value, ByteArrayOutputStream outputStream) {
        // For example, -3 doubles to -6, is negated to 6 and gets sign bit 1, giving 7; 5 gives 10
        // with sign bit 0.
        value <<= 1;
        if (value < 0) {
            value = 1L | -value;
        }
        while (true) {
            final long rest = value >> 7;
            outputStream.write((rest > 0 ? (1 << 7) : 0) | (int) (value & 0x7F));
            if (rest <= 0) {
                break;
            } else {
                value = rest;
            }
        }
    }

    // Coordinates are stored as deltas to the previous point, scaled by bitsPerStep.
    public static GeoLocation[] readPoints(final int numberOfPoints, byte bitsPerStep, byte[] dataSource) {
        final GeoLocation[] geoLocations = new GeoLocation[numberOfPoints];
        final int[] index = new int[1];
        int lx = 0;
        int ly = 0;
        for (int i = 0; i < geoLocations.length; i++) {
            // Running int sums: with bitsPerStep 2, x deltas of 3 then -1 give lx 12 then 8; the
            // shared index moves past each x and then each y value in turn.
            lx += (readSignedVarint(dataSource, index)) << bitsPerStep;
            ly += (readSignedVarint(dataSource, index)) << bitsPerStep;
            geoLocations[i] = FixedPointLocation.of(lx, ly);
        }

        return geoLocations;
    }

    private static long readSignedVarint(byte[] varintSource, int[] i) {
        long result = 0;
        int offset = 0;
        byte b;
        do {
            b = varintSource[i[0]++];
            result |= (long) (b & 0x7F) << offset;
            offset += 7;
        } while ((b & 0x80) != 0);

        // Undoes the sign bit: 7 becomes -3 and 10 becomes 5.
        return (result & 0x1) != 0 ? -(result >> 1) : (result >> 1);
    }
}

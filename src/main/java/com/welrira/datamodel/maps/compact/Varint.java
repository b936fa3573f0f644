/*
 * Unsigned variable-length ints: 7 bits per byte, low group first, with the high bit set while
 * more bytes follow.
 */
package com.welrira.datamodel.maps.compact;

import java.io.ByteArrayOutputStream;

public final class Varint {

    public static void writeVarint(ByteArrayOutputStream byteArrayOutputStream, int i) {
        if (i < 0) {
            throw new IllegalArgumentException();
        }
        // For example, 300 writes 0xAC then 0x02, and readVarint turns those back into 44 + 2·128
        // = 300.
        do {
            int current = (i & 0x7F);
            i >>= 7;

            current |= (i > 0 ? (1 << 7) : 0);
            byteArrayOutputStream.write(current);
        } while (i > 0);
    }

    /**
     * i is a one-element cursor advanced past the bytes read, so calls can follow each other in
     * one buffer.
     */
    public static int readVarint(byte[] varintSource, int[] i) {
        int result = 0;
        int offset = 0;
        byte b;
        do {
            b = varintSource[i[0]++];
            result |= (b & 0x7F) << offset;
            offset += 7;
        } while ((b & 0x80) != 0);

        return result;
    }
}

/*
 * Renders a byte array as its signed decimal values joined by '|'. For example, {1, -2, 3} gives
 * "1|-2|3", and an empty array gives "".
 */
package com.welrira.utils;

public final class ByteArrayJoiner {

    public static String joinBytes(byte [] bytes) {
        if (bytes.length == 0) {
            return "";
        }

        StringBuffer result = new StringBuffer();

        result.append(bytes[0]);
        if (bytes.length > 1) {
            for (int i = 1; i < bytes.length; i++) {
                result.append('|').append(bytes[i]);
            }
        }

        return result.toString();
    }
}

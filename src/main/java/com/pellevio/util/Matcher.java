package com.pellevio.util;

/**
 * Matches a text against a pattern. Returns -1 when nothing matches, otherwise the count of text
 * bytes left over (0 is an exact fit).
 */
public interface Matcher {
    int match(String text);

    int match(byte[] text);
}

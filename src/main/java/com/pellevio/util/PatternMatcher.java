/*
 * Rabin–Karp search of a normalised pattern in a text. The constructor precomputes the pattern's
 * hash and the weight of a window's leading byte. match(byte[]) slides a fixed-width window over
 * the text, updates its hash in constant time and confirms each hash hit byte by byte.
 * match(String) normalises the text into its spelling variants and tries each variant's bytes in
 * turn.
 */
package com.pellevio.util;

/**
 * Searches for pattern in text using a rolling hash. On a match returns the difference between text length and
 * pattern length (0 for an exact fit), otherwise -1.
 * 
 */
public class PatternMatcher implements Matcher {
    private static final int RADIX = 256;
    /**
     * With RADIX 256, a hash below MODULUS times RADIX plus a byte is at most 2,147,479,807, so
     * every step stays within int range.
     */
    private static final int MODULUS = 8388593;

    private final byte[] pattern;
    private final int patternHash;
    private final int highOrderMultiplier;

    public PatternMatcher(String pattern) {
        // getBytes uses the platform default charset, so texts passed to match(byte[]) need the
        // same encoding.
        this.pattern = StringNorm.normalise(pattern).getBytes();
        // lom ends as RADIX^(M-1) mod MODULUS, the weight of the first byte in an M-byte window;
        // an empty pattern keeps 1.
        int lom = 1;
        for (int j = 0; j < this.pattern.length - 1; j++) {
            lom = lom * RADIX % MODULUS;
        }
        highOrderMultiplier = lom;
        int patternHash = 0;
        for (int j = 0; j < this.pattern.length; j++) {
            patternHash = (patternHash * RADIX + (this.pattern[j] & 0xff)) % MODULUS;
        }
        this.patternHash = patternHash;
    }

    @Override
    public int match(String text) {
        // The primary and then the alternative spelling are tried, and the first variant that
        // matches decides the result.
        String[] variants = StringNorm.normalise(text, true, true);
        for (String v : variants) {
            int r = match(v.getBytes());
            if (r >= 0) {
                return r;
            }
        }
        return -1;
    }

    @Override
    public int match(byte[] text) {
        // The text's bytes are compared as given, without normalisation.
        int M = pattern.length;
        // N is both the last window start and the returned value: pattern "AB" in "XABY" gives M 2
        // and N 2, and the hit at offset 1 still returns 2, not the offset.
        int N = text.length - M;
        if (N < 0) {
            return -1;
        }

        int textHash = 0;
        for (int j = 0; j < M; j++) {
            textHash = (textHash * RADIX + (text[j] & 0xff)) % MODULUS;
        }
        for (int i = 0; i <= N; i++) {
            if (patternHash == textHash) {
                // failed stays true while every compared byte agrees, so true after the loop
                // confirms a real match rather than a hash collision.
                boolean failed = true;
                for (int j = 0; j < M && failed; ++j) {
                    if (pattern[j] == text[i + j]) {
                        failed = true;
                    } else {
                        failed = false;
                    }
                }
                if (failed) {
                    return N;
                }
            }
            // Rolling is skipped after the last window, so text[i + M] is never read past the end.
            if (i < N) {
                textHash -= (text[i] & 0xff) * highOrderMultiplier;
                if (textHash < 0) {
                    // Lifts a negative hash back to non-negative by adding a multiple of MODULUS;
                    // for example, -10 becomes MODULUS - 10.
                    textHash += (1 - (textHash / MODULUS)) * MODULUS;
                }
                textHash = (textHash * RADIX + (text[i + M] & 0xff)) % MODULUS;
            }
        }

        // An empty pattern never gets here, because it matches at offset 0 and returns the text
        // length.
        return -1;
    }
}

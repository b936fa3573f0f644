/*
 * Wraps a lane-marking code byte in an immutable value object. valueOf returns one shared instance
 * per code from 0 to 7 out of CACHE and builds a new object for any other code. Callers must
 * therefore compare with equals rather than ==; equals and hashCode depend only on the code byte.
 */
package com.pellevio.datamodel.j2me.assistant;

public final class LaneLine {
    public static final byte NONE = 0;
    public static final byte DASHED_LONG = 1;
    public static final byte DOUBLE_SOLID = 2;
    public static final byte SINGLE_SOLID = 3;
    public static final byte SOLID_DASHED = 4;
    public static final byte DASHED_SOLID = 5;
    public static final byte DASHED_SHORT = 6;
    public static final byte EDGE = 7;

    /**
     * Indexed by line code, so it must keep the same order and length as CACHE, because toString
     * uses CACHE.length as the bound when it indexes this array.
     */
    private static final String[] IDENTIFIERS = new String[] {
        "NONE",
        "DASHED_LONG",
        "DOUBLE_SOLID",
        "SINGLE_SOLID",
        "SOLID_DASHED",
        "DASHED_SOLID",
        "DASHED_SHORT",
        "EDGE"
    };

    private static final LaneLine[] CACHE = new LaneLine[] {
        new LaneLine(NONE),
        new LaneLine(DASHED_LONG),
        new LaneLine(DOUBLE_SOLID),
        new LaneLine(SINGLE_SOLID),
        new LaneLine(SOLID_DASHED),
        new LaneLine(DASHED_SOLID),
        new LaneLine(DASHED_SHORT),
        new LaneLine(EDGE)
    };

    public static LaneLine valueOf(byte laneLine) {
        // For example, valueOf((byte) 3) returns the same CACHE[3] object on every call, while
        // valueOf((byte) 9) or valueOf((byte) -1) returns a fresh instance each time.
        return (laneLine >= 0 && laneLine < CACHE.length) ? CACHE[laneLine] : new LaneLine(laneLine);
    }

    private final byte line;

    private LaneLine(byte line) {
        this.line = line;
    }

    public final boolean isDashedLong() {
        return this.line == DASHED_LONG;
    }

    public final boolean isDoubleSolid() {
        return this.line == DOUBLE_SOLID;
    }

    public final boolean isSingleSolid() {
        return this.line == SINGLE_SOLID;
    }

    public final boolean isSolidDashed() {
        return this.line == SOLID_DASHED;
    }

    public final boolean isDashedSolid() {
        return this.line == DASHED_SOLID;
    }

    public final boolean isDashedShort() {
        return this.line == DASHED_SHORT;
    }

    public final boolean isNone() {
        return this.line == NONE;
    }

    public final byte getLine() {
        return line;
    }

    @Override
    public final String toString() {
        final StringBuffer buf = new StringBuffer("LaneLine [line=").append(line);
        // Codes inside the table get their name appended, so 3 prints as "LaneLine
        // [line=3:SINGLE_SOLID]"; any other code prints only the number, as in "LaneLine
        // [line=9]".
        if (line >= 0 && line < CACHE.length) {
            buf.append(':').append(IDENTIFIERS[line]);
        }
        return buf.append(']').toString();
    }

    @Override
    public final int hashCode() {
        return line;
    }

    @Override
    public final boolean equals(Object o) {
        // Starts as true so that comparing an object with itself skips the type check and field
        // comparison.
        boolean result = true;
        if (this != o) {
            if (o instanceof LaneLine) {
                final LaneLine laneLine = (LaneLine) o;
                if (this.line != laneLine.line) {
                    result = false;
                }
            } else {
                result = false;
            }
        }
        return result;
    }
}

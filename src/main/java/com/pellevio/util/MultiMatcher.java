/*
 * Combines several matchers into one by querying each in list order and folding their integer
 * results. A result of 0 wins at once; otherwise the smallest positive result is kept, or the
 * first positive one when firstOnly is set, and -1 means none matched. String patterns are wrapped
 * as PatternMatcher instances, whose positive result is text length minus pattern length, so a
 * smaller value means a tighter fit. The String and byte[] variants share the same folding logic.
 */
package com.pellevio.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class MultiMatcher implements Matcher {

    private final List<Matcher> matchers;
    private final boolean firstOnly;

    /**
     * Each pattern becomes a PatternMatcher, which normalises it once at construction.
     */
    private static List<Matcher> wrap(Collection<String> patterns) {
        List<Matcher> l = new ArrayList<Matcher>(patterns.size());
        for (String s : patterns) {
            l.add(new PatternMatcher(s));
        }
        return l;
    }

    public MultiMatcher(Collection<String> patterns) {
        this(patterns, false);
    }

    public MultiMatcher(Collection<String> patterns, boolean firstOnly) {
        this(wrap(patterns), firstOnly);
    }

    public MultiMatcher(List<Matcher> matchers, boolean firstOnly) {
        // The list is copied, so later changes to the caller's list do not affect this matcher.
        this.matchers = new ArrayList<Matcher>(matchers);
        this.firstOnly = firstOnly;
    }

    @Override
    public int match(String s) {
        // MAX_VALUE marks that nothing has matched yet; results -1, 3, 1 fold to 1, or to 3 with
        // firstOnly.
        int min = Integer.MAX_VALUE;
        for (Matcher m : matchers) {
            int r = m.match(s);
            if (r == 0) {
                min = 0;
                break;
            } else if (r > 0) {
                if (firstOnly) {
                    min = r;
                    break;
                } else {
                    min = Math.min(min, r);
                }
            }
        }
        // Also reached when the list is empty.
        if (min == Integer.MAX_VALUE) {
            min = -1;
        }

        return min;
    }

    @Override
    public int match(byte[] s) {
        int min = Integer.MAX_VALUE;
        for (Matcher m : matchers) {
            int r = m.match(s);
            if (r == 0) {
                min = 0;
                break;
            } else if (r > 0) {
                if (firstOnly) {
                    min = r;
                    break;
                } else {
                    min = Math.min(min, r);
                }
            }
        }
        if (min == Integer.MAX_VALUE) {
            min = -1;
        }

        return min;
    }
}

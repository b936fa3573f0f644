/*
 * Normalises strings for matching by optionally upper-casing them, mapping characters found in the
 * input tables to plain letters, and merging runs of word separators into one space. normalise
 * walks the input once per requested variant and hands each non-separator character to
 * appendNormChar, which picks a replacement from one of three tables. A second variant can be
 * produced, in which characters with optional expansions take their two-letter form. toUpperCase
 * falls back to the lower-case table when the library leaves a character unchanged.
 */
package com.pellevio.util;

/**
 * String normalisation: optionally converts string to upper case and replaces diacritic signs with corresponding
 * plain ones. Special cases with composite shapes are handled, e.g. "ß" to "SS".
 * 
 */
public class StringNorm {
    /**
     * Indices here line up with DNORM_OUT and DNORM_IN_LOWER, and all three hold 41 characters.
     */
    private static final String DNORM_IN = "\u0104\u0106\u0118\u0141\u0143\u00d3\u015a\u0179\u017b" + // Polish
            "\u00c1\u00c9\u00c8\u00da\u00d3\u00cd\u00d1\u010c\u00c7\u0154\u0147"
            + "\u00c0\u00c2\u00ca\u00cb\u00ce\u00cf\u00d4\u00db\u00d9\u0178" + // French
            "\u010e\u011a\u0147\u0158\u0160\u0164\u016e\u00dd\u017d" +
            "\u0102\u00c2"; // Romanian
    private static final String DNORM_IN_LOWER = "\u0105\u0107\u0119\u0142\u0144\u00f3\u015b\u017a\u017c" + // Polish
            "\u00e1\u00e9\u00e8\u00fa\u00f3\u00ed\u00f1\u010d\u00e7\u0155\u0148"
            + "\u00e0\u00e2\u00ea\u00eb\u00ee\u00ef\u00f4\u00fb\u00f9\u00ff" + // French
            "\u010f\u011b\u0148\u0159\u0161\u0165\u016f\u00fd\u017e" +
            "\u0103\u00e2"; // Romanian
    private static final String DNORM_IN_MULTI_ALWAYS = "\u00df"; // German
    /**
     * Index i selects row i of DNORM_OUT_MULTI_OPT, whose column 0 is the single-letter form and
     * column 1 the two-letter form used by the alternative variant.
     */
    private static final String DNORM_IN_MULTI_OPT = "\u00d6\u00c4\u00dc"; // German

    private static final String DNORM_OUT = "ACELNOSZZAEEUOINCCRNAAEEIIOUUYDENRSTUYZAA";
    /**
     * Space, hyphen, dot and comma count as word separators.
     */
    private static final String WORD_SEPARATORS = " -.,";

    private static final String[] DNORM_OUT_MULTI_ALWAYS = new String[] { "SS" };
    private static final String[][] DNORM_OUT_MULTI_OPT = new String[][] { new String[] { "O", "OE" },
            new String[] { "A", "AE" }, new String[] { "U", "UE" } };

    /**
     * Case-insensitive, and returns the primary variant only.
     */
    public static String normalise(String s) {
        return normalise(s, false, true)[0];
    }

    /**
     * Normalise input string (to uppercase when caseInsensitive is set) and return both primary replacements, and
     * alternative versions for ambiguous replacements (@see DNORM_IN_MULTI_OPT).
     * <p>
     * Additionally, multiple word separators are merged into one space.
     */
    public static String[] normalise(String s, boolean alternative, boolean caseInsensitive) {
        if (caseInsensitive) {
            s = toUpperCase(s);
        }
        int len = s.length();
        // Slot 1 stays null unless alternative is true.
        String[] result = new String[2];

        for (int alt = 0, altMax = alternative ? 2 : 1; alt < altMax; alt++) {
            boolean first = true;
            // Capacity is only a hint, because expansions can make the result longer than the
            // input.
            StringBuffer dn = new StringBuffer(len);
            boolean skipped = false;
            for (int i = 0; i < len; i++) {
                char ch = s.charAt(i);
                boolean inSep = WORD_SEPARATORS.indexOf(ch) != -1;
                // Leading separators are dropped, a run collapses into one space only when a
                // non-separator follows, and trailing ones vanish; with caseInsensitive, " a--b. "
                // becomes "A B".
                if (inSep) {
                    skipped = true;
                } else {
                    if (skipped) {
                        if (!first) {
                            dn.append(' ');
                        }
                        skipped = false;
                    }
                    appendNormChar(dn, ch, alt);
                    first = false;
                }
            }
            result[alt] = dn.toString();
        }

        return result;
    }

    /**
     * The case of the replacement follows the input. allUpper holds for any char equal to its
     * upper form, non-letters included, so only a lower-case input gets a lower-cased replacement.
     * The lookup order is the single-char table, then the always-expanding one, then the optional
     * one by alt; anything else is appended unchanged.
     */
    private static void appendNormChar(StringBuffer dn, char ch, int alt) {
        char upper = toUpperCase(ch);
        boolean allUpper = upper == ch;

        int index = DNORM_IN.indexOf(upper);
        if (index >= 0) {
            char toAppend = DNORM_OUT.charAt(index);
            dn.append(allUpper ? toAppend : Character.toLowerCase(toAppend));
        } else {
            int index2 = DNORM_IN_MULTI_ALWAYS.indexOf(upper);
            if (index2 != -1) {
                String s = DNORM_OUT_MULTI_ALWAYS[index2];
                dn.append(allUpper ? s : s.toLowerCase());
            } else {
                int index3 = DNORM_IN_MULTI_OPT.indexOf(upper);
                if (index3 != -1) {
                    String s = DNORM_OUT_MULTI_OPT[index3][alt];
                    dn.append(allUpper ? s : s.toLowerCase());
                } else {
                    dn.append(ch);
                }
            }
        }
    }

    /**
     * Maps char by char, so unlike String.toUpperCase the result always has the input's length.
     */
    public static String toUpperCase(String s) {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < s.length(); ++i) {
            buf.append(toUpperCase(s.charAt(i)));
        }
        return buf.toString();
    }

    /**
     * The table lookup is reached only when Character.toUpperCase leaves the char unchanged, and
     * it maps by position from DNORM_IN_LOWER to DNORM_IN.
     */
    public static char toUpperCase(char ch) {
        char chUpper = Character.toUpperCase(ch);
        if (chUpper != ch) {
            return chUpper;
        }

        int i = DNORM_IN_LOWER.indexOf(ch);
        if (i != -1) {
            chUpper = DNORM_IN.charAt(i);
            return chUpper;
        }

        return ch;
    }

}

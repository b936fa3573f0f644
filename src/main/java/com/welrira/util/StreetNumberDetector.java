/*
 * Reports whether a label's text has, reading from the right, a digit, then later whitespace, then
 * a non-whitespace character before that whitespace. A street name followed by a house number
 * matches this pattern.
 */
package com.welrira.util;

import com.welrira.datamodel.AreaLabeled;

public final class StreetNumberDetector {

    public static boolean containsHouseNumber(final AreaLabeled searchable) {
        if (searchable != null) {
            final String text = searchable.getText();

            if (text != null) {
                final int textLength = text.length();

                int state = 0;  // 0: initial state, 1: found a number, 2: found a space after a number, 3: end state
                char currentChar;

                // Scanning from the end, "Main St 12" goes from '2' to state 1, from the space to
                // state 2 and from 't' to state 3, so it is true. "12 Main" never moves past state
                // 1 and "12" stops at state 1, so both are false. Characters between the digit and
                // the space need not be digits, so "A 1b" is also true.
                for (int i = textLength - 1; i >= 0; --i) {
                    currentChar = text.charAt(i);
                    switch (state) {
                        case 0:
                            if (Character.isDigit(currentChar)) {
                                state = 1;
                            }

                            break;

                        case 1:
                            if (Character.isSpace(currentChar)) {
                                state = 2;
                            }

                            break;

                        case 2:
                            state = Character.isSpace(currentChar) ? 2 : 3;

                            break;
                    }

                    if (state == 3) {
                        return true;
                    }
                }
            }
        }

        return false;
    }
}

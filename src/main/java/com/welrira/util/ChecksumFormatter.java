/*
 * Expands a 10-digit string into 16 digits in four hyphen-separated groups of four. Each pair of
 * digits is written swapped and followed by their sum mod 10. A final digit is the running total
 * of all written digits mod 10.
 */
package com.welrira.util;

public final class ChecksumFormatter {

    public static String formatCode(String stringCode) {
        // Null gives an empty string; any other length or any non-digit throws
        // IllegalArgumentException.
        if (stringCode == null) {
            return "";
        } else {
            int len = stringCode.length();
            if (len != 10) {
                throw new IllegalArgumentException();
            } else {
                for (int s = 0; s < len; ++s) {
                    if (!Character.isDigit(stringCode.charAt(s))) {
                        throw new IllegalArgumentException();
                    }
                }

                StringBuffer buffer = new StringBuffer();
                int checksum = 0;

                // Odd indexes close a pair. For "1234567890" the pairs give 213, 437, 651, 875 and
                // 099, the running total is 70 and the final digit is 0, so the result is
                // "2134-3765-1875-0990".
                for (int i = 0; i < len; ++i) {
                    if ((1 & i) == 1) {
                        char checkChar = stringCode.charAt(i - 1);
                        char lastChar = stringCode.charAt(i + 0);
                        int ch1 = checkChar - 48;
                        int ch0 = lastChar - 48;
                        int newCheckCharInt = ch0 + ch1;
                        int newCheckDigit = newCheckCharInt % 10;
                        char newCheckChar = (char) (newCheckDigit + 48);
                        appendGrouped(lastChar, buffer);
                        appendGrouped(checkChar, buffer);
                        appendGrouped(newCheckChar, buffer);
                        checksum += ch1 + ch0 + newCheckDigit;
                    }
                }

                return appendGrouped((char) (checksum % 10 + 48), buffer).toString().substring(1);
            }
        }
    }

    /**
     * The hyphen is counted in the buffer length, so one is inserted before every fifth character.
     * That yields groups of four digits and a leading hyphen, which formatCode removes with
     * substring(1).
     */
    private static StringBuffer appendGrouped(char c, StringBuffer buffer) {
        if (buffer.length() % 5 == 0) {
            buffer.append('-');
        }

        return buffer.append(c);
    }
}

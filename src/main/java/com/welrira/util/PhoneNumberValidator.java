/*
 * Returns the trimmed text if it looks like a phone number, otherwise null. Null, empty or
 * all-whitespace input gives null.
 */
package com.welrira.util;

public final class PhoneNumberValidator {

    public static String normalizePhone(String text) {
        if (text == null) {
            return null;
        }

        text = text.trim();

        int len = text.length();
        if (len == 0) {
            return null;
        }

        char c1 = text.charAt(0);
        int i;
        // After a leading '+', only digits and ".-() " are accepted. Without it, the DTMF
        // characters in "pw*#ABCD" are also allowed. In that case the first loop already scans to
        // the end, so the second loop does nothing. "555*2" passes, while "+1 555*2" gives null.
        if (c1 == '+') {
            i = 1;
        } else {
            final String dtmfExtras = "pw*#ABCD";
            i = 0;
            for (; i < len; ++i) {
                char c = text.charAt(i);

                if (!isPhoneChar(c) && dtmfExtras.indexOf(c) == -1) {
                    return null;
                }
            }
        }

        for (; i < len; ++i) {
            char c = text.charAt(i);

            if (!isPhoneChar(c)) {
                return null;
            }
        }

        return text;
    }

    private static boolean isPhoneChar(char c) {
        return Character.isDigit(c) || ".-() ".indexOf(c) != -1;
    }

}

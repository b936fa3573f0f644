/*
 * Holds two string helpers: splitting on one character and decoding modified UTF-8 bytes into a
 * String, each in two passes that first size the output array exactly and then fill it.
 */
package com.welrira.utils;

import java.io.UTFDataFormatException;

public final class StringUtils {
  /**
   * Returns null for null input and never yields empty pieces; e.g. "a,,b," split on ',' gives
   * ["a","b"], and "" gives an empty array.
   */
  public static String[] split(String string, char character) {
    String[] returnvalue = null;
    if (string != null) {
      int len = string.length();
      int count = 0;
      int end = 0;
      int start = 0;

      /*
       * count the number of delimiters and string parts.
       */
      end = string.indexOf(character);
      while (end != -1) {
        count += (end != start) ? 1 : 0;
        start = end + 1;
        end = string.indexOf(character, start);
      }

      count += (start != len) ? 1 : 0;

      returnvalue = new String[count];

      /*
       * fill array with instance pieces.
       */
      count = 0;
      start = 0;
      end = string.indexOf(character);
      while (end != -1) {
        if (start != end) {
          returnvalue[count] = string.substring(start, end);
          count++;
        }

        start = end + 1;
        end = string.indexOf(character, start);
      }

      if (start != len) {
        returnvalue[count] = string.substring(start);
      }
    }

    return returnvalue;
  }

  public static String decodeModifiedUtf8(byte[] in, int offset, int length) throws UTFDataFormatException {
    // A negative offset or length, an overflowing sum, or a range ending past the array each sets
    // the sign bit of the OR.
    if ((offset | length | offset + length | in.length - (offset + length)) < 0) {
      throw new IndexOutOfBoundsException();
    }

    int last = offset + length;

    // Calculate the length of the output character array...
    int count = 0;
    for (int i = offset; i <= last - 1; ++count) {
      int a = in[i];
      if (a < 0) {
        // A lead byte with the high bit set needs a following byte with the high bit set; a
        // 1110xxxx lead needs a second such byte, and any other lead must be 110xxxxx.
        if (i == last - 1 || (in[++i] & 0x80) != 0x80) {
          throw new UTFDataFormatException();
        }
        if ((a & 0xf0) == 0xe0) {
          if (i == last - 1 || (in[++i] & 0x80) != 0x80) {
            throw new UTFDataFormatException();
          }
        } else if ((a & 0xe0) != 0xc0) {
          throw new UTFDataFormatException();
        }
      }
      ++i;
    }

    if (count == 0) {
      // Empty input
      return "";
    } else {
      char[] result = new char[count];

      int ir = 0;
      // Convert bytes to characters
      for (int i1 = offset; i1 <= last - 1; ++ir) {
        int a = in[i1];
        if (a < 0) {
          // Validation has already passed, so any lead that is not 110xxxxx is three-byte; e.g. C3
          // A9 gives U+00E9 and E2 82 AC gives U+20AC.
          if ((a & 0xe0) == 0xc0) {
            byte b1 = in[i1 + 1];
            result[ir] = (char) ((a & 0x1F) << 6 | (b1 & 0x3F));
            i1 += 2;
          } else {
            byte b1 = in[i1 + 1];
            byte b2 = in[i1 + 2];
            result[ir] = (char) ((a & 0x0f) << 12 | (b1 & 0x3F) << 6 | (b2 & 0x3F));
            i1 += 3;
          }
        } else {
          result[ir] = (char) a;
          ++i1;
        }
      }

      return new String(result);
    }
  }
}

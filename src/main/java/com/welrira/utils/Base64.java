/*
 * Wraps android.util.Base64: encoding uses NO_WRAP, and decoding turns the platform's unchecked
 * failure into the checked Base64DecoderException.
 */
package com.welrira.utils;

/**
 * Base64 (standard alphabet, padded, no line breaks) on top of the platform codec, with a
 * checked exception for malformed input.
 */
public final class Base64 {
  private Base64() {
  }

  public static String encode(byte[] source) {
    return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
  }

  public static byte[] decode(String s) throws Base64DecoderException {
    if (s == null) {
      throw new Base64DecoderException("null input");
    }
    try {
      // The platform decoder reports bad input with IllegalArgumentException, and its message is
      // carried over.
      return android.util.Base64.decode(s, android.util.Base64.DEFAULT);
    } catch (IllegalArgumentException e) {
      throw new Base64DecoderException(e.getMessage());
    }
  }
}

/*
 * A checked exception that carries only a message; Base64.decode throws it for null input and for
 * malformed input.
 */
package com.welrira.utils;

/**
 * Thrown by {@link Base64#decode(String)} for text that is not valid Base64.
 */
public class Base64DecoderException extends Exception {
  public Base64DecoderException(String message) {
    super(message);
  }
}

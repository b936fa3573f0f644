/*
 * Single-method callback that receives one primitive int value.
 */
package com.welrira.ui.utils;

public interface IntCallback {
  void accept(int value);
}

/*
 * Checks on a TextView's text length that accept a null view.
 */
package com.welrira.ui.utils;

import android.widget.TextView;

import com.welrira.utils.Formatter;

public final class TextViewChecks {
  /**
   * True only for non-blank text of at least 8 characters; a null view or null text gives false.
   */
  public static boolean isLongText(final TextView find) {
    if (find == null || find.getText() == null) {
      return false;
    }

    final String text = find.getText().toString();
    return Formatter.isNotBlank(text) && text.length() >= 8;
  }

  /**
   * A null view gives false; blank text or text of 8 or more characters gives true.
   */
  public static boolean isBlankOrLong(final TextView find) {
    return find != null && (Formatter.isBlank(find.getText()) || isLongText(find));
  }
}

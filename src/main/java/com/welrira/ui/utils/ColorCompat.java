/*
 * Resolves a color resource, using the theme-less Resources.getColor overload on API 23 and newer.
 */
package com.welrira.ui.utils;

import android.content.res.Resources;
import android.os.Build;

public final class ColorCompat {
  public static int getColor(final Resources resources, final int color) {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? resources.getColor(color, null) : resources.getColor(color);
  }
}

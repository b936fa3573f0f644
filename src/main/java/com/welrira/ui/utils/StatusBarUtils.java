/*
 * Reads the status bar height, in pixels, from the platform's dimension resource at run time.
 */
package com.welrira.ui.utils;

import android.content.Context;
import android.content.res.Resources;

/**
 * Status bar measurements.
 */
public final class StatusBarUtils {

	private StatusBarUtils() {
	}

	/**
	 * The height is looked up from the platform dimen, as BaseActivity does for its overlay; 0 when
	 * the platform has none.
	 */
	public static int getStatusBarHeight(Context context) {
		Resources resources = context.getResources();
		// getIdentifier returns 0 when no such resource exists, and the check below turns that
		// into a height of 0.
		int id = resources.getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? resources.getDimensionPixelSize(id) : 0;
	}
}

/*
 * Extends the dialog host with a lookup that returns a Drawable for a DrawableKey; RouteInfoDialog
 * uses it for row icons.
 */
package com.welrira.ui.activity.map.dialogs;

import android.graphics.drawable.Drawable;

import com.welrira.ui.activity.dialogs.DialogHost;
import com.welrira.ui.graphics.DrawableKey;

public interface MapDialogHost extends DialogHost {
	Drawable getDrawable(DrawableKey key);
}

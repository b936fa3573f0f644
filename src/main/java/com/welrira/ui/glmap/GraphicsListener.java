/*
 * Single-method callback through which a DrawableSource is handed to a listener.
 */
package com.welrira.ui.glmap;

import com.welrira.ui.graphics.DrawableSource;

public interface GraphicsListener {
	void onGraphicsChanged(DrawableSource source);
}

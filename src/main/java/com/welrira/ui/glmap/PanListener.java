/*
 * Callback taking a pan offset as dx, dy floats, plus a second call with no arguments.
 */
package com.welrira.ui.glmap;

public interface PanListener {
	void onPan(float dx, float dy);
	void onStop2();
}

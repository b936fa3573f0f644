/*
 * Creates a WorkListener for a view and its layout-change listener.
 */
package com.welrira.ui.glmap;

import android.view.View;

import com.welrira.ui.view.CustomImageView;

public interface OverlayFactory {

	WorkListener createListener(View view, CustomImageView.LayoutChangeListener layoutChangeListener);

}

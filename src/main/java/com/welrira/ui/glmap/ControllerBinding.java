/*
 * Groups the four models and controllers a map view is bound to, and offers a reset that hides the
 * touch controls and clears pending navigation state.
 */
package com.welrira.ui.glmap;

import com.welrira.ui.controller.RouteState;
import com.welrira.ui.controller.TouchAutoHider;
import com.welrira.ui.model.SelectedPointModel;
import com.welrira.ui.model.VisibilityModel;

final class ControllerBinding {

	final SelectedPointModel viewModel;
	final RouteState primary;
	final TouchAutoHider secondary;
	final VisibilityModel layers;
	boolean dirty;

	ControllerBinding(SelectedPointModel viewModel, RouteState primary, TouchAutoHider secondary, VisibilityModel layers) {
		this.viewModel = viewModel;
		this.primary = primary;
		this.secondary = secondary;
		this.layers = layers;
	}

	final boolean flushIfReady() {
		boolean advanced = false;
		// Only a dirty navigation model is reset; the return value tells the caller whether that
		// happened.
		if (primary.navigationModel.dirty) {
			primary.resetState();
			advanced = true;
		}
		return advanced;
	}

	final void reset() {
		secondary.hideNow();
		flushIfReady();
		dirty = false;
	}

}

/*
 * nextAction is asked on every click, so the button decides which action runs each time; the
 * panels close only after that action returns.
 */
package com.welrira.view;

import android.view.View;

import com.welrira.ui.controller.MapButtonsController;

/**
 * Runs the action of one map button and then closes every open button panel.
 */
public final class MapButtonClickListener implements View.OnClickListener {

	private final MapButtonsContainer container;
	private final MapButtonsController.MapButton button;

	public MapButtonClickListener(MapButtonsContainer container, MapButtonsController.MapButton button) {
		this.container = container;
		this.button = button;
	}

	@Override
	public final void onClick(View view) {
		this.button.nextAction().run();
		this.container.hideAll(false);
	}
}

/*
 * Handles the tracking button. Each click first tells the atlas listener that search opened, then
 * sends the map command chosen by the model flag, so both calls happen in that order on every
 * click.
 */
package com.welrira.ui.model;

import android.os.Handler;
import android.view.View;

import com.welrira.Orange.R;
import com.welrira.ui.event.MapAtlasListener;
import com.welrira.ui.mapview.Command;

public final class TrackingButtonController extends ImageButtonBinder {
	private final MapAtlasListener atlasListener;

	public TrackingButtonController(Handler hostHandler, BinderObserver observer, NightModeModel model, MapAtlasListener atlasListener) {
		super(hostHandler, observer, model, R.id.tracking_button);
		this.atlasListener = atlasListener;
	}

	@Override
	public final void onClick(View v) {
		this.atlasListener.onSearchOpened();
		// show the whole trip or continue navigation
		this.atlasListener.onCommand(getModel().nightMode ? Command.SHOW_TRIP : Command.CONTINUE_NAVIGATION);
	}
}

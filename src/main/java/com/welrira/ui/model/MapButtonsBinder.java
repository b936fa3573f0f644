/*
 * Binds VisibilityModel to the map buttons container. On binding, it attaches the TouchAutoHider
 * to each auto-hide view. Each update then fades the hider's auto-hide views in, or asks the
 * container to hide them.
 */
package com.welrira.ui.model;

import android.os.Handler;
import android.view.View;

import com.welrira.Orange.R;
import com.welrira.ui.controller.TouchAutoHider;
import com.welrira.view.MapButtonsContainer;
import com.welrira.view.ShowViewRunnable;

import java.util.ArrayList;
import java.util.Set;

public final class MapButtonsBinder extends OverlayBinder<VisibilityModel> {
	final TouchAutoHider buttonCallbacks;

	public MapButtonsBinder(Handler handler, BinderObserver callback, VisibilityModel m, TouchAutoHider buttonDisappearer) {
		super(handler, callback, m, R.id.map_overlay_container);
		this.buttonCallbacks = buttonDisappearer;
	}

	@Override
	protected final ModelBinder<VisibilityModel>.Binding createBinder(View root) {
		final MapButtonsContainer container = (MapButtonsContainer) root.findViewById(R.id.map_buttons);
		if (container == null)
			return new EmptyBinding();
		// The container gets the hider as its hiding info before the auto-hide views are attached.
		container.setViewHidingInfo(buttonCallbacks);

		for (View v : container.collectAutoHideViews()) {
			buttonCallbacks.attachTo(v);
		}

		return new Binding() {
			@Override
			protected final void update(InfoModel m) {
				final VisibilityModel model = (VisibilityModel) m;
                if (model.visible) {

                		final Set<View> views = buttonCallbacks.autoHideViews;
						// Any hiding info is dismissed before the views are shown and set active
						// again afterwards.
						if (container.hidingInfo != null) {
							container.hidingInfo.dismiss();
						}
        				// A copy of the set is iterated, so changes to the set during the loop do
        				// not affect it.
        				for (final View view : new ArrayList<View>(views)) {

        					// Each view fades to full alpha over 10 ms, and ShowViewRunnable runs
        					// as the animation starts.
        					view.animate()
        		            		.alpha(1)
        		            		.setDuration(10)
        		            		.withStartAction(new ShowViewRunnable(container, view));
        				}
						if (container.hidingInfo != null) {
							container.hidingInfo.setActive(true);
						}
                } else {
                	container.hideViews(buttonCallbacks.autoHideViews);
                }
            }
        };
	}
}

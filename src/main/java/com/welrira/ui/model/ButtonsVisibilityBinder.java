/*
 * Binds the buttons-visibility model to the map buttons container so that the side and bottom
 * panels follow the model's visible flag. createBinding returns an EmptyBinding when the host is
 * not a MapViewActivity or has no map_buttons view. Otherwise it registers the activity as the
 * container's destination-reached listener and returns a binding that reacts to each model
 * notification. The binder reports the TRIP type.
 */
package com.welrira.ui.model;

import android.os.Handler;
import android.view.View;

import com.welrira.Orange.R;
import com.welrira.ui.activity.core.ModelBinderHost;
import com.welrira.ui.activity.map.MapViewActivity;
import com.welrira.view.MapButtonsContainer;

public final class ButtonsVisibilityBinder extends ModelBinder<ButtonsVisibilityModel> {
	public ButtonsVisibilityBinder(Handler handler, BinderObserver observer, ButtonsVisibilityModel model) {
		super(handler, observer, model);
	}

	@Override
	public final Binding createBinding(ModelBinderHost host) {
		final Binding result;

		if (!(host instanceof MapViewActivity)) {
			result = new EmptyBinding();
		} else {
			final MapViewActivity mapViewActivity = (MapViewActivity) host;
			final MapButtonsContainer container = (MapButtonsContainer) mapViewActivity.findViewById(R.id.map_buttons);

			if (container == null) {
				result = new EmptyBinding();
			} else {
				container.setOnDestinationReachedListener(mapViewActivity);

				result = new Binding() {
					@Override
					protected final void update(InfoModel model) {
						final ButtonsVisibilityModel buttonsVisibilityModel = (ButtonsVisibilityModel) model;
						// The container's laidOut flag records whether the panels are shown. A
						// notification acts only when the model and laidOut disagree, so a
						// repeated value does nothing.
						if (buttonsVisibilityModel.visible && !container.laidOut) {
							container.animatePanels(true);
						} else if (!buttonsVisibilityModel.visible && container.laidOut) {
							// laidOut is cleared first, so a later visible=true takes the
							// animatePanels branch again.
							container.laidOut = false;
							if (!container.animationHelper.isAnimating()) {
								final View leftButtons = container.findViewById(R.id.left_buttons);
								final View leftContainer = container.findViewById(R.id.left_container);
								final View rightButtons = container.findViewById(R.id.right_buttons);
								final View rightContainer = container.findViewById(R.id.right_container);
								final View bottomPanel = container.findViewById(R.id.bottom_panel);
								container.slideInOutLeft(leftContainer, leftButtons);
								container.slideInOutRight(rightContainer, rightButtons);
								bottomPanel.setVisibility(View.VISIBLE);
								bottomPanel.startAnimation(container.animationHelper.animate(bottomPanel, R.anim.slide_in_up));

							} else {
								// While an animation is still running, panel visibility is applied
								// directly instead of starting the slide animations.
								container.applyPanelVisibility(false);
							}
						}
					}
				};
			}
		}

		return result;
	}

	@Override
	public final BinderType getBinderType() {
		return BinderType.TRIP;
	}
}

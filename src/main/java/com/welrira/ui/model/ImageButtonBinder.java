/*
 * Binds an image button inside the map overlay container to a NightModeModel. The button found by
 * the given view id gets this binder as its click listener. Each model update sets the button's
 * image level to 0 in night mode and to 1 otherwise.
 */
package com.welrira.ui.model;

import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.welrira.Orange.R;

public abstract class ImageButtonBinder extends OverlayBinder<NightModeModel> implements View.OnClickListener {
	private final int viewId;

	public ImageButtonBinder(final Handler uiHandler, final BinderObserver observers, final NightModeModel infoModel, final int viewId) {
		super(uiHandler, observers, infoModel, R.id.map_overlay_container);
		this.viewId = viewId;
	}

	@Override
	public final ModelBinder<NightModeModel>.Binding createBinder(final View rootView) {
		final ImageView button = (ImageView)rootView.findViewById(this.viewId);
		if (button != null) {
			button.setOnClickListener(this);
			return new Binding() {
				@Override
				public final void update(final InfoModel infoModel) {
					final NightModeModel model = (NightModeModel)infoModel;
					button.setImageLevel(model.nightMode ? 0 : 1);
				}
			};
		} else {
			// When the layout has no view with this id, an empty binding is returned and no click
			// listener is registered.
			return new EmptyBinding();
		}
	}
}

/*
 * Shows the active camera zoom in the overlay's zoom view, formatted as a distance; if the layout
 * lacks that view, the binding is empty.
 */
package com.welrira.ui.model;

import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.welrira.Orange.R;
import com.welrira.ui.model.autozoom.CameraSettingsModel;
import com.welrira.utils.Formatter;

public final class ZoomBinder extends OverlayBinder<CameraSettingsModel> {
	public ZoomBinder(final Handler uiHandler, final BinderObserver observers, final CameraSettingsModel infoModel) {
		super(uiHandler, observers, infoModel, R.id.map_overlay_container);
	}

	@Override
	public final ModelBinder<CameraSettingsModel>.Binding createBinder(final View rootView) {
		final TextView zoomView = (TextView)rootView.findViewById(R.id.zoom_view);
		return zoomView == null ? new EmptyBinding() : new Binding() {
			@Override
			public final void update(final InfoModel infoModel) {
				final CameraSettingsModel model = (CameraSettingsModel)infoModel;
				final double value = model.activeZoom().getZoom();
				String text = (Formatter.formatDistance(value, zoomView.getResources()));
				// The "(A) " prefix marks automatic zoom. It is added only when auto zoom is
				// enabled, no manual override is set and the auto model has produced a value.
				if (model.autoZoomEnabled && model.zoomOverride == null && model.autoZoom.autoValue != null) {
					text = "(A) " + text;
				}
				zoomView.setText(text);
			}
		};
	}
}

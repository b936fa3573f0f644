/*
 * Binds CompassModel to the compass ImageView in the map overlay. createBinder finds the view,
 * asks the model to refresh its visibility setting, and returns a binding whose update rotates the
 * image through the shared rotationMatrix. The rotation is the negated bearing, plus the model
 * offset unless north-up is on.
 */
package com.welrira.ui.model;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.welrira.Orange.R;

public final class CompassBinder extends OverlayBinder<CompassModel> implements
		View.OnClickListener {
	public CompassBinder(Handler handler, BinderObserver callback, CompassModel m) {
		super(handler, callback, m, R.id.map_overlay_container);
	}

	final Matrix rotationMatrix = new Matrix();

	@Override
	protected final ModelBinder<CompassModel>.Binding createBinder(View root) {
		final ImageView compass = (ImageView) root.findViewById(R.id.compass);
		// When the layout has no compass view, an EmptyBinding is returned and the model is not
		// refreshed.
		if (compass == null)
			return new EmptyBinding();
		getModel().refreshCompass();
		return new Binding() {
			@Override
			public final void update(InfoModel m) {
				final CompassModel model = (CompassModel) m;
				// Image level 0 is used when the compass is shown or north-up is on, otherwise
				// level 1. Example: bearing 0.5 rad, offset 0.2 and northUp false give a rotation
				// of -0.3 rad, about -17.2 degrees.
				final boolean enabled = model.showCompass || model.northUp;
				double rotation = -model.bearing;
				if (!model.northUp)
					rotation += model.offset;

				compass.setImageLevel(enabled ? 0 : 1);
				Rect bounds = compass.getDrawable().getCurrent().getBounds();

				final float compassWidth = compass.getWidth();
				final float compassHeight = compass.getHeight();
				final float centerX = compassWidth / 2;
				final float centerY = compassHeight / 2;

				// Half the gap between the view centre and the drawable centre is translated, and
				// the rotation pivots on the view centre minus that shift.
				final float translateX = (centerX - bounds.exactCenterX()) / 2;
				final float translateY = (centerY - bounds.exactCenterY()) / 2;
				rotationMatrix.setTranslate(translateX, translateY);
				rotationMatrix.postRotate((float) Math.toDegrees(rotation),
						centerX - translateX, centerY - translateY);
				compass.setImageMatrix(rotationMatrix);
			}

		};
	}

	@Override
	public final void onClick(View v) {
	}
}

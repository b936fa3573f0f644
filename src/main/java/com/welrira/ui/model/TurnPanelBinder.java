/*
 * Fills the turn panel in the map overlay from a RouteSelectionModel. The origin segment drives
 * the main turn icon and the distance text. The destination segment drives a smaller next-turn
 * icon, which trades places with a parking placeholder. Icons come from ManeuverIcons and the
 * drawable factory and are cached by resource id. Shape drawables are painted solid white and
 * sized to the padded content area of their image view, which is read at update time.
 */
package com.welrira.ui.model;

import android.content.res.Resources;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.Handler;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrira.Orange.R;
import com.welrira.ui.DrawableFactory;
import com.welrira.ui.ManeuverIcons;
import com.welrira.ui.graphics.DrawableKey;
import com.welrira.ui.navigator.RouteSegment;
import com.welrira.utils.Formatter;

public final class TurnPanelBinder extends OverlayBinder<RouteSelectionModel> {

	public TurnPanelBinder(final Handler uiHandler, final BinderObserver observers, final RouteSelectionModel infoModel, final DrawableFactory drawableProvider,
					final Resources resources) {
		super(uiHandler, observers, infoModel, R.id.map_overlay_container);
		this.drawableProvider = drawableProvider;
		this.resources = resources;
	}

	final DrawableFactory drawableProvider;
	final Resources resources;

	@Override
	public final ModelBinder<RouteSelectionModel>.Binding createBinder(final View rootView) {
		// If the layout has no turn panel, an empty binding is returned. The next-turn and parking
		// views are looked up in the root view, not in the panel.
		final View turnPanel = rootView.findViewById(R.id.turn_panel);
		if (turnPanel == null) {
			return new EmptyBinding();
		} else {
			final ImageView turnIcon = (ImageView)turnPanel.findViewById(R.id.turn);
			final TextView turnDistance = (TextView)turnPanel.findViewById(R.id.turn_distance);
			final ImageView nextTurn = (ImageView)rootView.findViewById(R.id.next_turn);
			final ImageView parkingPlaceholder = (ImageView)rootView.findViewById(R.id.parking_placeholder);
			return new Binding() {
				private final Matrix matrix = new Matrix();
				// Separate caches for origin and destination keep separate Drawable instances,
				// because each one is given the intrinsic size of a different view.
				private final SparseArray<Drawable> originCache = new SparseArray<Drawable>();
				private final SparseArray<Drawable> destinationCache = new SparseArray<Drawable>();

				@Override
				public final void update(final InfoModel infoModel) {
					final RouteSelectionModel model = (RouteSelectionModel)infoModel;
					final RouteSegment origin = model.origin;
					if (origin != null) {
						final Drawable icon = this.drawableFor(origin, originCache);
						if (icon instanceof ShapeDrawable) {
							final ShapeDrawable shapeDrawable = (ShapeDrawable)icon;
							final Paint paint = shapeDrawable.getPaint();
							applyPaint(paint);
							shapeDrawable.setIntrinsicWidth(turnIcon.getWidth() - (turnIcon.getPaddingLeft() + turnIcon.getPaddingRight()));
							shapeDrawable.setIntrinsicHeight(contentHeight(turnIcon));
						}
						this.matrix.reset();
						// Long origin segments shrink the icon. A length of 2.0, above 1.05,
						// scales the icon by 0.6 about the view's padded centre; at 1.0 the reset
						// matrix leaves it unscaled.
						if (origin.length > 1.05) {
							this.matrix.setScale(0.6f, 0.6f, turnIcon.getPaddingLeft() + (turnIcon.getWidth() / 2f), turnIcon.getPaddingTop() + (turnIcon
							                .getHeight() / 2f));
						}
						turnIcon.setImageDrawable(icon);
						turnIcon.setImageMatrix(this.matrix);
						turnDistance.setText(Formatter.formatDistance(origin.length, resources));
						turnPanel.setVisibility(View.VISIBLE);
					} else {
						turnIcon.setImageDrawable(null);
						turnDistance.setText("");
						turnPanel.setVisibility(View.VISIBLE);
					}
					final RouteSegment destination = model.destination;
					if (destination != null) {
						final Drawable icon = this.drawableFor(destination, destinationCache);
						if (icon instanceof ShapeDrawable) {
							final ShapeDrawable shapeDrawable = (ShapeDrawable)icon;
							applyPaint(shapeDrawable.getPaint());
							final int side = contentHeight(nextTurn);
							shapeDrawable.setIntrinsicWidth(side);
							shapeDrawable.setIntrinsicHeight(side);
						}
						nextTurn.setImageDrawable(icon);
						// A length of 0.4 shows the next-turn icon and removes the placeholder. A
						// length of 0.8 hides the icon and keeps the placeholder's space as
						// invisible.
						nextTurn.setVisibility(destination.length <= 0.55 ? View.VISIBLE : View.GONE);
						parkingPlaceholder.setVisibility(destination.length <= 0.55 ? View.GONE : View.INVISIBLE);
					} else {
						nextTurn.setVisibility(View.GONE);
						parkingPlaceholder.setVisibility(View.INVISIBLE);
					}
				}

				// Gets the key for the segment and reuses the cached drawable for its resource id.
				// A drawable is created through the factory and stored only on the first request
				// for that id.
				private Drawable drawableFor(final RouteSegment segment, final SparseArray<Drawable> cache) {
					final DrawableKey drawableKey = ManeuverIcons.iconForNavigator(segment);
					final int iconId = drawableKey.resourceId;
					Drawable icon = cache.get(iconId);
					if (icon == null) {
						icon = drawableProvider.createDrawable(drawableKey);
						cache.put(iconId, icon);
					}
					return icon;
				}
			};
		}
	}

	/**
	 * Solid, anti-aliased, opaque white fill, applied to every shape icon before it is sized.
	 */
	private static void applyPaint(final Paint paint) {
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0xffffffff);
		paint.setAntiAlias(true);
	}

	private static int contentHeight(final View view) {
		return view.getHeight() - (view.getPaddingTop() + view.getPaddingBottom());
	}

}

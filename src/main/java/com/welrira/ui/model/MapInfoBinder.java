/*
 * Binds the selected-point panel inside the map overlay container to a SelectedPointModel.
 * createBinder looks up the panel and its views once, wires the three buttons to
 * ContextActionClickListener, and returns a Binding. That Binding's update hides or fills the
 * panel from the model each time it is called. Button presses pass the action and the binder's
 * current model to the map atlas listener.
 */
package com.welrira.ui.model;

import android.content.res.Resources;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrira.Orange.R;
import com.welrira.model.FavoritesService;
import com.welrira.net.protocol.objects.FavoriteLocation;
import com.welrira.net.protocol.objects.Waypoint;
import com.welrira.services.core.CompactMapService;
import com.welrira.services.core.FilterStateService;
import com.welrira.ui.DrawableFactory;
import com.welrira.ui.controller.CategoryProvider;
import com.welrira.ui.event.MapAtlasListener;
import com.welrira.ui.glmap.MapViewport;
import com.welrira.ui.graphics.DrawableSource;

/**
 * Info panel of the point selected on the map: its icon and name (a favourite's own name when the
 * point is one), with buttons for more information, navigation and, while points are being
 * picked, adding it as a point of interest. The buttons go to the map atlas listener.
 */
public final class MapInfoBinder extends OverlayBinder<SelectedPointModel> {
	final DrawableFactory drawables;
	final MapAtlasListener atlasListener;
	final Resources resources;
	final FilterStateService filterState;
	final FavoritesService favorites;
	final CategoryProvider categoryProvider;
	final CompactMapService mapService;
	final MapViewport mapViewport;

	public MapInfoBinder(final Handler uiHandler, final BinderObserver observers, final SelectedPointModel infoModel, final DrawableFactory drawables,
			final MapAtlasListener atlasListener, final Resources resources, final FilterStateService filterState, final FavoritesService favorites,
			final CategoryProvider categoryProvider, final CompactMapService mapService, final MapViewport mapViewport) {
		super(uiHandler, observers, infoModel, R.id.map_overlay_container);
		this.drawables = drawables;
		this.atlasListener = atlasListener;
		this.resources = resources;
		this.filterState = filterState;
		this.favorites = favorites;
		this.categoryProvider = categoryProvider;
		this.mapService = mapService;
		this.mapViewport = mapViewport;
	}

	@Override
	public final ModelBinder<SelectedPointModel>.Binding createBinder(final View rootView) {
		// Without a root view or without the panel in the layout, an EmptyBinding is returned
		// instead of a panel binding.
		final View panel = rootView != null ? rootView.findViewById(R.id.map_point_info) : null;
		if (panel == null) {
			return new EmptyBinding();
		}
		final ImageView iconView = (ImageView) panel.findViewById(R.id.map_point_icon);
		final TextView nameView = (TextView) panel.findViewById(R.id.map_point_name);
		final View addPoiView = panel.findViewById(R.id.map_point_add_poi);
		// The buttons are wired once here. Their listeners read the model only when clicked, so
		// they stay valid as the selection changes.
		panel.findViewById(R.id.map_point_more).setOnClickListener(new ContextActionClickListener(MapAtlasListener.MapContextMenuAction.MORE_INFO));
		panel.findViewById(R.id.map_point_navigate).setOnClickListener(new ContextActionClickListener(MapAtlasListener.MapContextMenuAction.NAVIGATE));
		addPoiView.setOnClickListener(new ContextActionClickListener(MapAtlasListener.MapContextMenuAction.ADD_POI));
		return new Binding() {
			@Override
			public final void update(final InfoModel infoModel) {
				final SelectedPointModel model = (SelectedPointModel) infoModel;
				final DrawableSource icon = model.getIcon();
				// The panel shows only while a map item is selected.
				if (icon == null) {
					panel.setVisibility(View.GONE);
					return;
				}
				final Waypoint point = model.getLocation();
				// A point saved as a favourite shows the favourite's name instead of the
				// waypoint's text.
				final FavoriteLocation favorite = MapInfoBinder.this.favorites.findPlace(point);
				nameView.setText(favorite != null ? favorite.getName() : point.getText());
				// The drawable is created again from the icon's key on every update.
				iconView.setImageDrawable(MapInfoBinder.this.drawables.createDrawable(icon.getDrawableKey()));
				// A point being picked (the model is editable) may also be added as a POI.
				addPoiView.setVisibility(model.isActive() ? View.VISIBLE : View.GONE);
				panel.setVisibility(View.VISIBLE);
			}
		};
	}

	/**
	 * Hands one context action on the selected point to the map atlas listener.
	 */
	final class ContextActionClickListener implements View.OnClickListener {
		private final MapAtlasListener.MapContextMenuAction action;

		ContextActionClickListener(final MapAtlasListener.MapContextMenuAction action) {
			this.action = action;
		}

		@Override
		public final void onClick(final View view) {
			// Passes the binder's model field as it is at click time.
			MapInfoBinder.this.atlasListener.onContextMenuAction(this.action, MapInfoBinder.this.model);
		}
	}
}

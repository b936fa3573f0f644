/*
 * Binds the nearby car parks result to the map screen's bottom panel and map buttons. Only a
 * MapViewActivity host gets a working binding; every other host gets an EmptyBinding. Each update
 * looks up the views again and builds the click listener afresh from the current model.
 */
package com.welrira.ui.model;

import android.os.Handler;

import com.welrira.Orange.R;
import com.welrira.services.NearbyCarParks;
import com.welrira.ui.activity.core.ModelBinderHost;
import com.welrira.ui.activity.map.MapViewActivity;
import com.welrira.ui.activity.map.CarParksClickListener;
import com.welrira.view.MapBottomPanel;
import com.welrira.view.MapButtonsContainer;

public final class NearbyCarParksBinder extends ModelBinder<NearbyCarParksModel> {
	public NearbyCarParksBinder(Handler uiThread, BinderObserver supervisor, NearbyCarParksModel model) {
		super(uiThread, supervisor, model);
	}

	@Override
	public final BinderType getBinderType() {
		return BinderType.MAP;
	}

	@Override
	public final ModelBinder<NearbyCarParksModel>.Binding createBinding(ModelBinderHost owner) {
		Binding binding;

		if (owner instanceof MapViewActivity) {
			final MapViewActivity activity = (MapViewActivity) owner;
			binding = new Binding() {
				@Override
				protected final void update(InfoModel obj) {
					NearbyCarParksModel model = (NearbyCarParksModel) obj;
					MapBottomPanel bottomPanel = (MapBottomPanel) activity.findViewById(R.id.bottom_panel);
					MapButtonsContainer mapButtonsContainer = (MapButtonsContainer) activity.findViewById(R.id.map_buttons);
					final NearbyCarParks carParks = model.carParks;

					CarParksClickListener listener = null;
					// A listener is made only for a non-empty result while the model is available,
					// meaning state 1; otherwise null is passed to the views.
					if (carParks != null && !carParks.carParks.isEmpty() && model.isAvailable()) {
						listener = new CarParksClickListener(activity, carParks);
					}

					if (bottomPanel != null) {
						// The search button also needs a distance of at most 1.5. The model starts
						// at positive infinity, so the button stays disabled until setDistance is
						// called; for example, 1.2 with car parks present enables it and 2.0 does
						// not.
						bottomPanel.setParkingSearchButtonEnabled(model.distance <= 1.5 && carParks != null && !carParks.carParks.isEmpty() && model.isAvailable());
						// When there is no result at all, the panel's click listener is left as it
						// was.
						if (carParks != null) {
							bottomPanel.setSearchButtonOnClickListener(listener);
						}
					} 
					if (mapButtonsContainer != null) {
						mapButtonsContainer.setNearbyParkingsClickListener(listener);
					}
				}
			};
		} else {
			binding = new EmptyBinding();
		}
		
		return binding;
	}
}

/*
 * Binds the parking destination model to the map buttons container so that the save-location
 * control is enabled only while the model reports a mall parking destination. A host that is not a
 * MapViewActivity, or that has no map_buttons view, gets an EmptyBinding, and model changes then
 * have no visible effect. Otherwise each model notification runs update, which reads isParking and
 * passes it to the container.
 */
package com.welrira.ui.model;

import android.os.Handler;

import com.welrira.Orange.R;
import com.welrira.ui.activity.core.ModelBinderHost;
import com.welrira.ui.activity.map.MapViewActivity;
import com.welrira.view.MapButtonsContainer;

public final class ParkingBinder extends ModelBinder<ParkingDestinationModel> {

    public ParkingBinder(final Handler handler, final BinderObserver observer, final ParkingDestinationModel model) {
        super(handler, observer, model);
    }

    @Override
    public final Binding createBinding(final ModelBinderHost host) {
        final Binding result;
        if (!(host instanceof MapViewActivity)) {
            result = new EmptyBinding();
        } else {
            final MapViewActivity mapViewActivity = (MapViewActivity) host;
            final MapButtonsContainer container = (MapButtonsContainer) mapViewActivity.findViewById(R.id.map_buttons);
            if (container == null) {
                result = new EmptyBinding();
            } else {
                result = new Binding() {
                    @Override
                    protected final void update(final InfoModel model) {
                        final ParkingDestinationModel destinationInfoModel = (ParkingDestinationModel) model;
                        // isParking is false when no parking is set, so clearing the destination
                        // disables saving the location.
                        container.setSaveLocationEnabled(destinationInfoModel.isParking());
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

/*
 * Shows a waypoint choice dialog when the WaypointSwitchModel holds both a current and a next
 * waypoint. Each side of the dialog is built through the favorites service's getOrCreate.
 */
package com.welrira.ui.model;

import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import com.welrira.model.FavoritesService;
import com.welrira.net.protocol.objects.Waypoint;
import com.welrira.ui.activity.core.BaseActivity;
import com.welrira.ui.activity.core.ModelBinderHost;
import com.welrira.ui.activity.map.dialogs.WaypointChoiceDialog;

public final class WaypointSwitchBinder extends TripBinder<WaypointSwitchModel> {
    final FavoritesService dataModel;

    public WaypointSwitchBinder(final Handler uiHandler, final BinderObserver observers, final WaypointSwitchModel infoModel, final FavoritesService dataModel) {
        super(uiHandler, observers, infoModel);
        this.dataModel = dataModel;
    }

    @Override
    public final ModelBinder<WaypointSwitchModel>.Binding createBinding(final ModelBinderHost host) {
        final FragmentActivity activity = host.getHostActivity();
        return new Binding() {
            @Override
            protected final void update(final InfoModel obj) {
                final WaypointSwitchModel model = (WaypointSwitchModel)obj;
                final Waypoint waypoint = model.currentWaypoint;
                final Waypoint nextWaypoint = model.nextWaypoint;
                // The host activity must be a BaseActivity. While it is not resumed nothing
                // happens, and the waypoints stay in the model for a later update.
                if (waypoint != null && nextWaypoint != null && ((BaseActivity)activity).getResumed()) {
                    final DialogFragment dialogFragment = WaypointChoiceDialog.newInstance(dataModel.getOrCreate(waypoint), dataModel.getOrCreate(nextWaypoint));
                    dialogFragment.show(activity.getSupportFragmentManager(), "waypoint_switch_dialog");
                    // Clearing the model afterwards means a later update without a new route finds
                    // null waypoints and shows no second dialog.
                    model.clear();
                }
            }
        };
    }

}

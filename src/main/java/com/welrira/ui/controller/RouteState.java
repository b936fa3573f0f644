/*
 * Holds the models and services tied to the current route session and does two jobs with them. It
 * resets the route-related display state, and it builds a readable line for a public transport
 * order from string resources. Six of its eight fields are final and set in the constructor;
 * lastTimestamp and slowDown are the mutable ones.
 */
package com.welrira.ui.controller;

import android.content.res.Resources;

import com.welrira.Orange.R;
import com.welrira.net.protocol.objects.PublicTransportOrder;
import com.welrira.net.protocol.objects.PublicTransportStop;
import com.welrira.services.core.CoreServices;
import com.welrira.ui.location.LocationDispatcher;
import com.welrira.ui.model.MapModel;
import com.welrira.ui.model.SelectedPointModel;
import com.welrira.ui.model.SpeedLimitData;
import com.welrira.ui.navigator.SlowDownWarning;
import com.welrira.utils.Formatter;

public final class RouteState {
    public long lastTimestamp;
    public final SelectedPointModel navigationModel;
    public final MapModel mapModel;
    public final LocationDispatcher dispatcher;
    private final Resources resources;
    public final SpeedLimitData speedLimit;
    public final CoreServices services;
    public SlowDownWarning slowDown;

    /**
     * slowDown and mapModel are null-checked before use. speedLimit and navigationModel are used
     * directly, so they must be set. The timestamp returns to 0.
     */
    public final void resetState() {
        this.speedLimit.setText(null, null);
        if(this.slowDown != null) {
            this.slowDown.stop();
        }

        if(this.mapModel != null) {
            this.mapModel.clear();
        }

        this.navigationModel.clearDirty();

        this.lastTimestamp = 0L;
    }

    /**
     * Vehicle type 6 yields the bare line name. Otherwise, order type 0 gives the get-on text, the
     * line name, then " > " and the direction. Type 1 gives the get-off text and the line name,
     * plus the stop name in parentheses when withStop is true. Other types give only the line
     * name. Example: type 0, line "12" and direction "Center" become get-on text + " 12 > Center".
     */
    public final String describeRoutePoint(PublicTransportOrder order, boolean withStop) {
        String lineName = order.lineName;
        String description;
        if(order.vehicleType == 6) {
            description = lineName;
        } else {
            StringBuilder builder = new StringBuilder();
            switch(order.type) {
                case 0:
                    builder.append(this.resources.getString(R.string.pto_get_on)).append(' ');
                    break;
                case 1:
                    builder.append(this.resources.getString(R.string.pto_get_off)).append(' ');
                    break;
                default:
                    break;
            }

            builder.append(lineName);
            switch(order.type) {
                case 0:
                    builder.append(' ').append('>').append(' ').append(order.lineDir);
                    break;
                case 1:
                    if(withStop) {
                        PublicTransportStop stop = order.stop;
                        if(stop != null) {
                            String stopName = stop.name;
                            // A null stop, or a stop whose name is blank, adds nothing to the
                            // text.
                            if(Formatter.isNotBlank((CharSequence) stopName)) {
                                builder.append(' ').append('(').append(stopName).append(')');
                            }
                        }
                    }
                    break;
                default:
                    break;
            }

            description = builder.toString();
        }

        return description;
    }

    public final void setFlag(boolean highlighted) {
        this.navigationModel.highlighted = highlighted;
    }

    /**
     * lastTimestamp and slowDown are not set here, so they start at 0 and null until assigned from
     * outside.
     */
    public RouteState(SelectedPointModel navigationModel, LocationDispatcher dispatcher, SpeedLimitData speedLimit, MapModel mapModel, Resources resources, CoreServices services) {
        this.navigationModel = navigationModel;
        this.mapModel = mapModel;
        this.dispatcher = dispatcher;
        this.speedLimit = speedLimit;
        this.resources = resources;
        this.services = services;
    }
}

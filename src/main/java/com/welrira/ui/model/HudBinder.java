/*
 * Builds the HUD binding for a NavigationModel inside the HUD container. createBinder looks up the
 * arrival time, current and next maneuver, speed limit and speed views in the inflated layout. It
 * passes them with this binder to a HudBinding, whose updates use the icon factory and resources
 * kept here. getBinderType marks this binder as the HUD kind.
 */
package com.welrira.ui.model;

import android.content.res.Resources;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welrira.Orange.R;
import com.welrira.ui.DrawableFactory;

public final class HudBinder extends OverlayBinder<NavigationModel> {

    /**
     * Used by HudBinding both to create maneuver icons and, through its icon store, to fetch speed
     * limit drawables.
     */
    final DrawableFactory iconFactory;
    /**
     * Supplies the HUD colors and the resources used to format maneuver distances.
     */
    final Resources resources;

    public HudBinder(final Handler handler, final BinderObserver observer, final NavigationModel model,
                     final DrawableFactory iconFactory, final Resources resources)
    {
        super(handler, observer, model, R.id.hud_container);
        this.iconFactory = iconFactory;
        this.resources = resources;
    }

    /**
     * The overlay binders return an EmptyBinding when a view is absent, but here every view is
     * passed on as found. HudBinding uses all of them on each update, so the layout must define
     * every one of these ids.
     */
    protected final ModelBinder<NavigationModel>.Binding createBinder(final View view) {
        final LinearLayout arrivalTimeContainer = (LinearLayout)view.findViewById(R.id.arrival_time_container);
        final TextView arrivalTime = (TextView)view.findViewById(R.id.arrival_time);
        final RelativeLayout maneuverContainer = ((RelativeLayout)view.findViewById(R.id.maneuver_container));
        final ImageView maneuver = (ImageView)view.findViewById(R.id.maneuver);
        final TextView maneuverDistance = (TextView)view.findViewById(R.id.maneuver_distance);
        final RelativeLayout nextManeuverContainer = (RelativeLayout)view.findViewById(R.id.next_maneuver_container);
        final ImageView nextManeuver = (ImageView)view.findViewById(R.id.next_maneuver);
        final ImageView speedLimit = (ImageView)view.findViewById(R.id.speed_limit);
        final TextView speedValue = (TextView)view.findViewById(R.id.speed_value);
        final TextView speedUnit = (TextView)view.findViewById(R.id.speed_unit);
        return new HudBinding(this, arrivalTimeContainer, arrivalTime, maneuverContainer, maneuver,
                maneuverDistance, nextManeuverContainer, nextManeuver, speedLimit, speedValue, speedUnit);
    }

    public final ModelBinder.BinderType getBinderType() {
        return ModelBinder.BinderType.HUD;
    }
}

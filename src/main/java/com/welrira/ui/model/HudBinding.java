/*
 * Renders a NavigationModel onto the HUD. Each update sets the arrival time from the last entry of
 * the navigation state, the current maneuver icon and its distance, and an optional next maneuver
 * icon. It also sets the speed limit sign and the current speed, colored by whether the limit is
 * exceeded. Maneuver drawables come from the binder's icon factory and are cached per resource id;
 * shape drawables are recolored and resized to a square fitting their container. All views are
 * fixed at construction, so update only changes their content and visibility.
 */
package com.welrira.ui.model;

import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.text.format.DateFormat;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welrira.Orange.R;
import com.welrira.settings.RegistryKeys;
import com.welrira.ui.ManeuverIcons;
import com.welrira.ui.graphics.DrawableKey;
import com.welrira.ui.navigator.RouteSegment;
import com.welrira.utils.Formatter;

final class HudBinding extends ModelBinder<NavigationModel>.Binding {

    final HudBinder binder;

    final LinearLayout arrivalTimeContainer;
    final TextView arrivalTime;
    final RelativeLayout maneuverContainer;
    final ImageView maneuver;
    final TextView maneuverDistance;
    final RelativeLayout nextManeuverContainer;
    final ImageView nextManeuver;
    final ImageView speedLimit;
    final TextView speedValue;
    final TextView speedUnit;
    /**
     * Caches keyed by icon resource id, one for the current and one for the next maneuver. They
     * are kept apart because a cached ShapeDrawable is resized to its own container, and one
     * instance shared by both containers would take whichever size was set last.
     */
    private final SparseArray<Drawable> maneuverIcons = new SparseArray();
    private final SparseArray<Drawable> nextManeuverIcons = new SparseArray();

    HudBinding(final HudBinder binder, final LinearLayout arrivalTimeContainer,
               final TextView arrivalTime, final RelativeLayout maneuverContainer,
               final ImageView maneuver, final TextView maneuverDistance,
               final RelativeLayout nextManeuverContainer, final ImageView nextManeuver,
               final ImageView speedLimit, final TextView speedValue,
               final TextView speedUnit)
    {
        binder.super();
        this.binder = binder;
        this.arrivalTimeContainer = arrivalTimeContainer;
        this.arrivalTime = arrivalTime;
        this.maneuverContainer = maneuverContainer;
        this.maneuver = maneuver;
        this.maneuverDistance = maneuverDistance;
        this.nextManeuverContainer = nextManeuverContainer;
        this.nextManeuver = nextManeuver;
        this.speedLimit = speedLimit;
        this.speedValue = speedValue;
        this.speedUnit = speedUnit;
    }

    protected final void update(final InfoModel model) {
        final NavigationModel navi = (NavigationModel)model;
        final RouteSegment segment = navi.routeSelection.origin;
        final RouteSegment nextSegment = navi.routeSelection.destination;
        final DrawableKey speedLimit = navi.speedLimit.icon;
        final boolean overSpeed = navi.speedLimit.highlighted;
        final boolean nightVisionOff = !navi.settings.getBoolean(RegistryKeys.NIGHT_VISION);
        final NavigationStateModel state = navi.stateModel;

        // Arrival time comes from the last state entry; an empty state or a time of 0 hides it.
        long time = 0;
        if (state.size() != 0) time = state.getTimeAt(state.size() - 1);

        if (time != 0) {
            this.arrivalTimeContainer.setVisibility(View.VISIBLE);
            this.arrivalTime.setText(Formatter.formatTime(time, DateFormat.is24HourFormat(this.arrivalTime.getContext())));
        } else {
            // INVISIBLE rather than GONE keeps the container's space in the layout.
            this.arrivalTimeContainer.setVisibility(View.INVISIBLE);
        }

        if (segment != null) {
            final DrawableKey maneuverIcon = ManeuverIcons.iconForNavigator(segment);
            final int id = maneuverIcon.resourceId;
            Drawable icon = this.maneuverIcons.get(id);
            // A miss creates the drawable once and stores it, so later updates for the same
            // maneuver reuse the instance and its paint settings. A null result is stored too, but
            // get returns null for it again, so creation is retried on the next update.
            if (icon == null) {
                icon = binder.iconFactory.createDrawable(maneuverIcon);
                maneuverIcons.put(id, icon);
            }

            // Only shape drawables are restyled: their paint becomes a filled, anti-aliased HUD
            // base color, and their size is recomputed on every update, so a resized container is
            // picked up on the next update.
            if (icon instanceof ShapeDrawable) {
                final ShapeDrawable shapeDrawable = ((ShapeDrawable)icon);
                final Paint p = shapeDrawable.getPaint();
                p.setStyle(Paint.Style.FILL);
                p.setColor(binder.resources.getColor(R.color.hud_base));
                p.setAntiAlias(true);

                // Inner size is the container size minus its padding. Before the container has
                // been laid out, getWidth and getHeight return 0, so the result is zero or
                // negative.
                final int innerWidth = this.maneuverContainer.getWidth() -
                        (this.maneuverContainer.getPaddingLeft() + this.maneuverContainer.getPaddingRight());

                final int innerHeight = this.maneuverContainer.getHeight() -
                        (this.maneuverContainer.getPaddingTop() + this.maneuverContainer.getPaddingBottom());

                final int viewWidth;
                final int viewHeight;

                // The square's side is the smaller inner dimension: a 120 by 90 container with 10
                // pixels of padding on each side is 100 by 70 inside, giving a 70 by 70 icon.
                if (innerWidth > innerHeight) {
                    viewWidth = innerHeight;
                    viewHeight = innerHeight;
                } else {
                    viewWidth = innerWidth;
                    viewHeight = innerWidth;
                }

                // viewWidth and viewHeight always hold the same value, so assigning them crosswise
                // to width and height still yields a square. The cast requires the maneuver view
                // to sit in a RelativeLayout.
                final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)this.maneuver.getLayoutParams();
                layoutParams.width = viewHeight;
                layoutParams.height = viewWidth;

                this.maneuver.setLayoutParams(layoutParams);
                // The drawable's intrinsic size is matched to the view's square so the drawable
                // and its view agree on size.
                shapeDrawable.setIntrinsicWidth(viewHeight);
                shapeDrawable.setIntrinsicHeight(viewWidth);
            }

            // A null drawable from the factory hides the view instead of showing an empty image.
            if (icon != null) {
                this.maneuver.setVisibility(View.VISIBLE);
                this.maneuver.setImageDrawable(icon);
            } else {
                this.maneuver.setVisibility(View.INVISIBLE);
            }
        } else {
            this.maneuver.setVisibility(View.INVISIBLE);
        }

        // The distance uses the same segment check as the icon and is formatted from
        // segment.length with the binder's resources.
        if (segment != null) {
            this.maneuverDistance.setText(Formatter.formatDistance(segment.length, binder.resources));
            this.maneuverDistance.setVisibility(View.VISIBLE);
        } else {
            this.maneuverDistance.setVisibility(View.INVISIBLE);
        }

        // The next maneuver repeats the current maneuver's caching and sizing, against its own
        // container and cache.
        if (nextSegment != null) {
            final DrawableKey nextManeuverIcon = ManeuverIcons.iconForNavigator(nextSegment);
            final int id = nextManeuverIcon.resourceId;
            Drawable icon = nextManeuverIcons.get(id);
            if (icon == null) {
                icon = binder.iconFactory.createDrawable(nextManeuverIcon);
                nextManeuverIcons.put(id, icon);
            }

            if (icon instanceof ShapeDrawable) {
                final ShapeDrawable shapeDrawable = ((ShapeDrawable)icon);
                final Paint p = shapeDrawable.getPaint();
                p.setStyle(Paint.Style.FILL);
                p.setColor(binder.resources.getColor(R.color.hud_base));
                p.setAntiAlias(true);

                final int innerWidth = this.nextManeuverContainer.getWidth() -
                        (this.nextManeuverContainer.getPaddingLeft() + this.nextManeuverContainer.getPaddingRight());

                final int innerHeight = this.nextManeuverContainer.getHeight() -
                        (this.nextManeuverContainer.getPaddingTop() + this.nextManeuverContainer.getPaddingBottom());

                final int viewWidth;
                final int viewHeight;

                if (innerWidth > innerHeight) {
                    viewWidth = innerHeight;
                    viewHeight = innerHeight;
                } else {
                    viewWidth = innerWidth;
                    viewHeight = innerWidth;
                }

                final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)this.nextManeuver.getLayoutParams();
                layoutParams.width = viewHeight;
                layoutParams.height = viewWidth;

                this.nextManeuver.setLayoutParams(layoutParams);
                shapeDrawable.setIntrinsicWidth(viewHeight);
                shapeDrawable.setIntrinsicHeight(viewWidth);
            }

            // The next icon is shown only while the current segment is shorter than 0.55 in the
            // units of segment.length: 0.4 shows it and 0.8 hides it. A missing current segment
            // hides it as well.
            if (icon != null && segment != null && segment.length < 0.55d) {
                this.nextManeuver.setVisibility(View.VISIBLE);
                this.nextManeuver.setImageDrawable(icon);
            } else {
                this.nextManeuver.setVisibility(View.INVISIBLE);
            }
        } else {
            this.nextManeuver.setVisibility(View.INVISIBLE);
        }

        // The sign is fetched from the icon store by kind and resource id, with variant 0 when
        // night vision is off and 1 when it is on; a null key hides it.
        if (speedLimit != null) {
            this.speedLimit.setImageDrawable(binder.iconFactory.iconStore.getDrawable(speedLimit.kind, speedLimit.resourceId,
                    (nightVisionOff) ? 0 : 1));
            this.speedLimit.setVisibility(View.VISIBLE);
        } else {
            this.speedLimit.setVisibility(View.INVISIBLE);
        }

        // Speed is shown as a plain integer from the state model; the unit text is not set here,
        // only its color.
        this.speedValue.setText(Integer.toString(state.speed));

        int textColor;
        // Over the limit, speed and unit turn HUD red; otherwise both use the base color that also
        // paints the maneuver icons.
        if (overSpeed) {
            textColor = binder.resources.getColor(R.color.hud_red);
        } else {
            textColor = binder.resources.getColor(R.color.hud_base);
        }
        this.speedValue.setTextColor(textColor);
        this.speedUnit.setTextColor(textColor);
    }
}

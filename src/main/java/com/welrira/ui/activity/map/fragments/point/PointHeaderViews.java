/*
 * Holds the views of one header layout and writes point data into them. It covers the title,
 * subtitle and icon, the primary action and its spinner, route time and distance, parking cost and
 * capacity, and pedestrian time. Each child view is looked up once in the constructor. A
 * PositionAnimator on the root moves the whole header when it slides. Most setters change
 * visibility as well as content, so a later call can hide what an earlier one showed.
 */
package com.welrira.ui.activity.map.fragments.point;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrira.Orange.R;
import com.welrira.net.protocol.objects.ParkingAttributes;
import com.welrira.services.core.RoutePlanCache;
import com.welrira.ui.activity.dialogs.InfoDialog;
import com.welrira.utils.Formatter;
import com.welrira.view.sliding.panel.PositionAnimator;

final class PointHeaderViews {
    final View root;

    private final TextView titleView;
    private final ImageView titleIcon;
    private final TextView subtitleView;
    private final View primaryActionButton;
    private final ImageView primaryActionIcon;
    private final TextView primaryActionText;
    private final TextView secondaryActionText;
    private final View primaryActionProgress;
    private final TextView distanceText;
    private final View distanceProgress;
    /**
     * Left package-visible, unlike the other child views, so other classes in this package can
     * reach it directly.
     */
    final View showOnMapButton;

    /**
     * Moves the root view; setSlidingPosition and collapseSlidingPanel are the only methods here
     * that use it.
     */
    private final PositionAnimator slidingPanel;

    private final View parkingUpperPanel;
    private final View parkingCostLayout;
    private final View parkingSeparator;
    private final View parkingCapacityLayout;
    private final TextView parkingCostText;
    private final TextView parkingCapacityText;

    private final View pedestrianInfo;
    private final TextView pedestrianTime;

    PointHeaderViews(final View root) {
        this.root = root;

        this.titleView = (TextView) root.findViewById(R.id.titleTextView);
        this.titleIcon = (ImageView) root.findViewById(R.id.titleIcon);
        this.subtitleView = (TextView) root.findViewById(R.id.subtitleTextView);
        this.primaryActionButton = root.findViewById(R.id.primary_action_button);
        this.primaryActionIcon = (ImageView) root.findViewById(R.id.primary_action_icon);
        this.primaryActionText = (TextView) root.findViewById(R.id.primary_action_text);
        this.secondaryActionText = (TextView) root.findViewById(R.id.secondary_action_text);
        this.primaryActionProgress = root.findViewById(R.id.primary_action_progress);
        this.distanceText = (TextView) root.findViewById(R.id.details_point_distance);
        this.distanceProgress = root.findViewById(R.id.distance_progress);
        this.showOnMapButton = root.findViewById(R.id.showOnMapClickable);

        this.parkingUpperPanel = root.findViewById(R.id.parking_upper_panel);
        this.parkingCostLayout = root.findViewById(R.id.parking_cost_layout);
        this.parkingSeparator = root.findViewById(R.id.parking_separator);
        this.parkingCapacityLayout = root.findViewById(R.id.parking_capacity_layout);
        this.parkingCostText = (TextView) root.findViewById(R.id.parking_cost_text);
        this.parkingCapacityText = (TextView) root.findViewById(R.id.parking_capacity_text);

        this.pedestrianInfo = root.findViewById(R.id.pedestrian_info);
        this.pedestrianTime = (TextView) root.findViewById(R.id.pedestrian_time);

        this.slidingPanel = new PositionAnimator(root);
    }

    final void collapseSlidingPanel() {
        this.slidingPanel.setPosition(0.0F);
    }

    final void setSlidingPosition(final float position, final boolean animate) {
        this.slidingPanel.setPosition(position, animate);
    }

    final void setVisibility(final int visibility) {
        root.setVisibility(visibility);
    }

    final void setPedestrianTime(final String time) {
        // An empty time removes the whole pedestrian block with GONE and also clears the text, so
        // a stale value does not reappear when the block is shown again.
        this.pedestrianInfo.setVisibility(Formatter.isEmpty(time) ? View.GONE : View.VISIBLE);
        this.pedestrianTime.setText(Formatter.isEmpty(time) ? "" : time);
    }

    final void setTitleLines(final int maxLines, final TextUtils.TruncateAt truncateAt) {
        this.titleView.setMaxLines(maxLines);
        this.titleView.setEllipsize(truncateAt);
    }

    final void setTitle(final String title) {
        // A blank title keeps its space with INVISIBLE, unlike a blank subtitle, which is removed
        // with GONE.
        if (Formatter.isNotBlank(title)) {
            this.titleView.setVisibility(View.VISIBLE);
            this.titleView.setText(title);
        } else {
            this.titleView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * A blank subtitle is hidden with GONE, and a non-blank one sets it back to VISIBLE; a
     * null drawable leaves the previous icon in place.
     */
    final void setSubtitle(final String subtitle, final Drawable iconDrawable) {
        if (Formatter.isNotBlank(subtitle)) {
            this.subtitleView.setVisibility(View.VISIBLE);
            this.subtitleView.setText(subtitle);
        } else
            this.subtitleView.setVisibility(View.GONE);

        if (iconDrawable != null) {
            titleIcon.setImageDrawable(iconDrawable);
        }
    }

    final void setPrimaryAction(final int icon, final int text) {
        this.primaryActionIcon.setImageResource(icon);
        this.primaryActionText.setText(text);
        // Setting a new action removes any spinner that bindPointStatus left showing.
        this.primaryActionProgress.setVisibility(View.GONE);
    }

    final void setPrimaryClickListener(final View.OnClickListener clickListener) {
        this.primaryActionButton.setOnClickListener(clickListener);
    }

    /**
     * Removes both the listener and long-clickability. Setting a listener in bindPointStatus makes
     * the button long-clickable again, so this call is what undoes it.
     */
    final void clearPrimaryLongClick() {
        this.primaryActionButton.setOnLongClickListener(null);
        this.primaryActionButton.setLongClickable(false);
    }

    /**
     * Shows a route result in three cases: null shows the spinners, a time of -1 shows no time,
     * and any other time is formatted as a duration, with the accuracy as the distance.
     * longClickable controls every change to the primary and secondary action views; the distance
     * views change whatever its value.
     */
    final void bindPointStatus(final RoutePlanCache.PlanResult result, final Resources resources, final boolean longClickable, final View.OnLongClickListener longClickListener) {
        if (result == null) {
            if (longClickable) {
                this.primaryActionText.setVisibility(View.INVISIBLE);
                this.primaryActionProgress.setVisibility(View.VISIBLE);
                this.secondaryActionText.setVisibility(View.INVISIBLE);
            }

            this.distanceProgress.setVisibility(View.VISIBLE);
        } else if (result.getTime() == -1L) {
            if (longClickable) {
                if (result.isExact()) {
                    this.primaryActionText.setVisibility(View.INVISIBLE);
                    this.secondaryActionText.setVisibility(View.VISIBLE);
                    this.primaryActionButton.setOnLongClickListener(longClickListener);
                } else {
                    this.primaryActionText.setVisibility(View.INVISIBLE);
                    this.secondaryActionText.setVisibility(View.INVISIBLE);
                }
                this.primaryActionProgress.setVisibility(View.INVISIBLE);
            }

            this.distanceProgress.setVisibility(View.INVISIBLE);
        } else {
            if (longClickable) {
                this.primaryActionText.setText(Formatter.formatDuration(result.getTime(), resources));
                this.primaryActionText.setVisibility(View.VISIBLE);
                this.primaryActionProgress.setVisibility(View.INVISIBLE);
                this.secondaryActionText.setVisibility(View.INVISIBLE);
            }

            this.distanceProgress.setVisibility(View.INVISIBLE);
            // Only this branch can show distanceText. It returns early so that the line after the
            // if/else does not hide it again.
            final Float accuracy = result.getAccuracy();
            if (accuracy != null) {
                this.distanceText.setText(Formatter.formatDistance((double) accuracy.floatValue(), resources));
                this.distanceText.setVisibility(View.VISIBLE);
                return;
            }
        }

        // Reached by the null branch, the -1 branch, and a timed result that has no accuracy.
        this.distanceText.setVisibility(View.INVISIBLE);
    }

    /**
     * Uses GONE, so the spinners and the distance text drop out of layout, unlike the INVISIBLE
     * used by bindPointStatus.
     */
    final void hideProgressIndicators() {
        this.primaryActionProgress.setVisibility(View.GONE);
        this.distanceProgress.setVisibility(View.GONE);
        this.distanceText.setVisibility(View.GONE);
    }

    final void bindParkingInfo(final ParkingAttributes parkingAttributes, final FragmentManager manager) {
        if (parkingAttributes != null) {
            // Counts how many of cost and capacity are shown. Example: a cost of "2.00" and 30
            // places give 2, so the separator shows. A cost alone gives 1, which hides the
            // separator but keeps the panel. Neither gives 0, which hides the panel.
            int elements = 0;
            final String cost = parkingAttributes.primaryPrice;
            if (Formatter.isNotBlank(cost)) {
                this.parkingCostLayout.setVisibility(View.VISIBLE);
                this.parkingCostText.setText(cost);
                parkingCostLayout.setOnClickListener(createParkingInfoListener(R.string.parking_base_info_price, cost, manager));
                elements++;
            } else {
                this.parkingCostLayout.setVisibility(View.GONE);
            }
            final Integer parkingCapacity = parkingAttributes.places;
            if (parkingCapacity != null) {
                this.parkingCapacityLayout.setVisibility(View.VISIBLE);
                // The same text is both displayed and inserted into the info dialog message.
                final String spaces = Integer.toString(parkingCapacity);
                this.parkingCapacityText.setText(spaces);
                parkingCapacityLayout.setOnClickListener(createParkingInfoListener(R.string.parking_base_info_capacity, spaces, manager));
                elements++;
            } else {
                this.parkingCapacityLayout.setVisibility(View.GONE);
            }

            this.parkingSeparator.setVisibility(elements == 2 ? View.VISIBLE : View.GONE);
            this.parkingUpperPanel.setVisibility(elements > 0 ? View.VISIBLE : View.GONE);
        } else {
            // Null attributes hide only the outer panel; the inner layouts keep whatever state the
            // previous bind left them in.
            this.parkingUpperPanel.setVisibility(View.GONE);
        }
    }

    /**
     * The listener formats string resource id with value through String.format and shows the
     * result under an information title. With a null manager, a click does nothing.
     */
    private View.OnClickListener createParkingInfoListener(final int id, final String value, final FragmentManager manager) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Context context = v.getContext();

                if (manager != null) {
                    InfoDialog dialog = InfoDialog.newInstance(context.getString(R.string.information),
                            String.format(context.getString(id), value));
                    // Each click builds and shows a new dialog instance under this tag.
                    dialog.show(manager, "parking.base.info.dialog");
                }
            }
        };
    }

    public final void setTitleTypefaceStyle(int style) {
        // Passing Typeface.DEFAULT replaces any custom typeface on the title, keeping only the
        // requested style.
        this.titleView.setTypeface(Typeface.DEFAULT, style);
    }
}

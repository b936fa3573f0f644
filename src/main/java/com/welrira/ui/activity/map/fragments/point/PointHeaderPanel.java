/*
 * Drives two copies of the point header, a collapsed one and an expanded one, as a single
 * SlidingHeader. Setters are mirrored to both copies. A position value slides them together so
 * that the expanded copy always sits one collapsed-header height below the collapsed copy's
 * offset.
 */
package com.welrira.ui.activity.map.fragments.point;

import android.content.res.Resources;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;

import com.welrira.Orange.R;
import com.welrira.MathUtils;
import com.welrira.net.protocol.objects.ParkingAttributes;

public final class PointHeaderPanel implements SlidingHeader {
    final PointHeaderViews expandedHeader;
    final PointHeaderViews collapsedHeader;

    @Override
    public View getHeaderView() {
        return collapsedHeader.root;
    }

    PointHeaderPanel(final View collapsedHeader, final View expandedHeader, Resources resources) {
        this.collapsedHeader = new PointHeaderViews(collapsedHeader);
        this.expandedHeader = new PointHeaderViews(expandedHeader);

        this.collapsedHeader.setTitleLines(resources.getInteger(R.integer.header_collpased_title_max_lines), TextUtils.TruncateAt.END);
        this.expandedHeader.setTitleLines(resources.getInteger(R.integer.header_expanded_title_max_lines), TextUtils.TruncateAt.END);
    }

    @Override
    public final void setExpanded(boolean expanded, boolean animate) {
        // Expanded maps to offset 0 and collapsed to the collapsed header's height, the two ends
        // of the range that updatePosition clamps to.
        updatePosition(expanded ? 0.0F : this.collapsedHeader.root.getHeight(), animate);
    }

    @Override
    public final void setPosition(float position) {
        updatePosition(position, false);
    }

    private void updatePosition(final float position, final boolean animate) {
        final int collapsedHeight = this.collapsedHeader.root.getHeight();
        final int expandedHeight = this.expandedHeader.root.getHeight();

        if (collapsedHeight != expandedHeight) {
            // Example: with a collapsed height of 100 and position 40, clampedPosition is -40, so
            // the collapsed copy moves to -40 and the expanded copy to 60. A position of 150
            // clamps to 100, giving -100 and 0.
            final float clampedPosition = -MathUtils.clamp(position, 0.0F, collapsedHeight);

            collapsedHeader.setVisibility(View.VISIBLE);

            collapsedHeader.setSlidingPosition(clampedPosition, animate);
            expandedHeader.setSlidingPosition(collapsedHeight + clampedPosition, animate);
        } else {
            this.collapsedHeader.setVisibility(View.INVISIBLE);
            this.collapsedHeader.collapseSlidingPanel();
            this.expandedHeader.collapseSlidingPanel();
        }
    }

    final void setPrimaryAction(final int icon, final int text) {
        this.collapsedHeader.setPrimaryAction(icon, text);
        this.expandedHeader.setPrimaryAction(icon, text);
    }

    public final void bindParkingInfo(final ParkingAttributes parkingAttributes, final FragmentManager manager) {
        this.collapsedHeader.bindParkingInfo(parkingAttributes, manager);
        this.expandedHeader.bindParkingInfo(parkingAttributes, manager);
    }
}

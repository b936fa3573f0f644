/*
 * Static helpers that fill a nearby-parking panel. showLoading swaps the list for a progress view.
 * showParkings fills fixed item slots from the car-park list and shows a trailing "more" entry
 * when the list is longer than the slots. Clicks go to the ParkingClickListener with the item's
 * index, or with -1 for the more entry.
 */
package com.welrira.ui.controller;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrira.Orange.R;
import com.welrira.services.NearbyCarParks;
import com.welrira.services.core.CoreService;
import com.welrira.services.tracker.Action;
import com.welrira.services.tracker.Category;
import com.welrira.services.tracker.EventHitBuilder;
import com.welrira.ui.utils.PointListItem;

import java.util.Collections;
import java.util.List;

public final class ParkingListViews {
    public static void showLoading(View view) {
        view.setVisibility(View.VISIBLE);
        view.findViewById(R.id.parking_container).setVisibility(View.GONE);
        view.findViewById(R.id.progress).setVisibility(View.VISIBLE);
    }

    public static void showParkings(final View view, final NearbyCarParks carParks, final CoreService coreService, final ParkingClickListener listener, final Category trackingCategory) {
        view.setVisibility(View.VISIBLE);
        view.findViewById(R.id.parking_container).setVisibility(View.VISIBLE);
        view.findViewById(R.id.progress).setVisibility(View.GONE);

        final ViewGroup parent = (ViewGroup)view.findViewById(R.id.parking);

        final List<? extends PointListItem> parkings = Collections.unmodifiableList(carParks.carParks);
        // Every child except the last is an item slot, and the last child is the more entry; for
        // example, 4 children give 3 slots. The group must therefore hold at least one child.
        final int parkingsSize = parent.getChildCount() - 1;
        final int realSize = parkings.size();

        parent.setVisibility(View.VISIBLE);
        for (int i = 0; i < parkingsSize; i++) {
            final View item = parent.getChildAt(i);
            // The loop index changes on each pass, so a final copy is needed for the click
            // listener to capture it.
            final int finalIdx = i;
            // When the list overflows, the last slot is hidden as well. For example, with 3 slots,
            // 5 parkings show slots 0 and 1 plus the more entry, while exactly 3 parkings fill all
            // slots and hide the more entry.
            if (i < realSize && !(realSize > parkingsSize && i == parkingsSize - 1)) {
                final PointListItem parking = parkings.get(i);
                item.setVisibility(View.VISIBLE);
                Drawable icon = coreService.drawableFactory.createDrawable(parking.leftIcon);
                final TextView navigationLabel = (TextView)item.findViewById(R.id.shortcut_label);
                final ImageView navigationIcon = (ImageView)item.findViewById(R.id.shortcut_image);
                String parkingNote = parking.note;
                navigationIcon.setImageDrawable(icon);
                navigationLabel.setText(parkingNote);
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onParkingClick(carParks, finalIdx);
                    }
                });
            } else {
                item.setVisibility(View.GONE);
            }
        }

        View moreParkings = parent.getChildAt(parkingsSize);
        if (realSize > parkingsSize) {
            moreParkings.setVisibility(View.VISIBLE);
            moreParkings.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // -1 marks the more entry, and the tracking event is sent after the listener
                    // returns.
                    listener.onParkingClick(carParks, -1);
                    new EventHitBuilder(coreService.getApplication())
                            .withCategory(trackingCategory).withAction(Action.MORE_PARKINGS_CLICK).send();
                }
            });
        } else {
            moreParkings.setVisibility(View.GONE);
        }
    }

    public interface ParkingClickListener {
        public void onParkingClick(NearbyCarParks carParks, int idx);
    }
}

/*
 * Shows one warning category as a count label followed by overlapping icons. The constructor
 * inflates the holder layout into this view and fills it from the category. Each icon gets its own
 * inflated wrapper inside a RelativeLayout, so the icons sit on top of each other and only their
 * left padding spreads them out.
 */
package com.welrira.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welrira.Orange.R;
import com.welrira.ui.activity.misc.ManeuverListAdapter;
import com.welrira.ui.activity.misc.WarningsListItemHolder;

public final class ManeuverWarningCategoryView extends LinearLayout {
    private final TextView countView;
    private final RelativeLayout iconsContainer;
    private final Context context;
    private final float spacingRatio = 0.33f;


    public ManeuverWarningCategoryView(Context context, WarningsListItemHolder.WarningItem category) {
        super(context);

        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.maneuver_warning_category_holder, this, true);

        this.countView = (TextView) findViewById(R.id.count);
        this.iconsContainer = (RelativeLayout) findViewById(R.id.icons_container);

        setCatefory(category);
    }

    /**
     * Calling this again appends icons after the existing ones, with offsets continuing from the
     * current child count, and replaces the count label.
     */
    public final void setCatefory(WarningsListItemHolder.WarningItem category) {
        setCount(category.count);

        for (Drawable icon : category.icons) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.maneuver_warning_category_image, this, false);

            final ImageView iconView = (ImageView) layout.findViewById(com.facebook.R.id.icon);
            float spacing = ManeuverListAdapter.applyIconSize(this.context, iconView, null);
            iconView.setImageDrawable(icon);

            // The offset grows with the icons already added: with a spacing of 30, the third icon
            // gets 2 × 30 × 0.33 = 19.8, cast to 19 pixels of left padding.
            layout.setPadding((int)(iconsContainer.getChildCount() * spacing * spacingRatio), 0, 0, 0);

            iconsContainer.addView(layout);
        }
    }

    private void setCount(int count) {
        countView.setText(Integer.toString(count));
    }
}

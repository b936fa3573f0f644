/*
 * A RelativeLayout that fills itself with the multi_item_row layout when built, attaching the
 * inflated views directly as its children.
 */
package com.welrira.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.welrira.Orange.R;

public final class MultiItemRowLayout extends RelativeLayout {
    public MultiItemRowLayout(Context context) {
        super(context);
        LayoutInflater.class.cast(context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.multi_item_row, this, true);
    }
}

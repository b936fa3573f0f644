/*
 * Holds label/value string pairs for a point-details attribute. It writes the pair at a given
 * index into a supplied view's left and right text fields. getViewType returns the row count, and
 * createView reads its argument as the row index, so that index must be below the count.
 */
package com.welrira.ui.utils;

import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import com.facebook.R;

import java.util.ArrayList;
import java.util.List;

public final class PointDetailsTextAttribute implements IPointDetailsAttribute {
    private final IPointDetailsAttribute.PointDetailAttributeType type;
    private final List<Pair<String, String>> rows = new ArrayList<Pair<String, String>>();

    public PointDetailsTextAttribute(IPointDetailsAttribute.PointDetailAttributeType type) {
        this.type = type;
    }

    public final void addRow(String left, String right) {
        this.rows.add(new Pair<String, String>(left, right));
    }

    @Override
    public final int getViewType() {
        return this.rows.size();
    }

    @Override
    public final IPointDetailsAttribute.PointDetailAttributeType getAttributeType() {
        return this.type;
    }

    @Override
    public final View createView(int viewType, View convertView) {
        // convertView must already contain left and right text views; it is filled and returned as
        // is.
        Pair<String, String> row = this.rows.get(viewType);
        TextView nameTextView = (TextView) convertView.findViewById(R.id.left);
        TextView valueTextView = (TextView) convertView.findViewById(R.id.right);
        nameTextView.setText(row.first);
        valueTextView.setText(row.second);
        return convertView;
    }
}

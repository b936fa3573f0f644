/*
 * Shows TreeNode filters as rows with a label, a category icon and a clear icon. Position 0 never
 * gets a category icon, so it always shows the clear icon. Other rows show the clear icon only
 * when the factory returns no key for the node id. A null or empty label hides the text view
 * entirely.
 */
package com.welrira.ui.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrira.Orange.R;
import com.welrira.model.TreeNode;
import com.welrira.ui.DrawableFactory;
import com.welrira.ui.graphics.DrawableKey;

import java.util.List;

public final class FilterListAdapter extends ArrayAdapter<TreeNode> {
    private final DrawableFactory iconProvider;

    public FilterListAdapter(Context context, DrawableFactory iconProvider, List<TreeNode> filters) {
        super(context, R.layout.filter_list_item, filters);
        this.iconProvider = iconProvider;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // Any non-null convertView is reused, since every row uses the same layout.
        if (v == null) {
            v = View.inflate(this.getContext(), R.layout.filter_list_item, null);
        }

        TreeNode item = this.getItem(position);

        TextView name = (TextView) v.findViewById(R.id.label_textview);
        String label = item.name;
        if (label != null && !"".equals(label)) {
            name.setVisibility(View.VISIBLE);
            name.setText(label);
        } else
            name.setVisibility(View.GONE);

        ImageView icon = (ImageView) v.findViewById(com.facebook.R.id.icon);

        // Row 0 is forced to have no key, so it always falls through to the clear-icon branch.
        DrawableKey key = position > 0 ? iconProvider.keyForResource(item.id) : null;

        if (key != null) {
            icon.setImageDrawable(iconProvider.createDrawable(key));
            icon.setVisibility(View.VISIBLE);
        } else {
            icon.setImageDrawable(null);
            // INVISIBLE rather than GONE keeps the icon's space, so labels stay aligned across
            // rows.
            icon.setVisibility(View.INVISIBLE);
        }

        ImageView clearIcon = (ImageView) v.findViewById(R.id.clear_icon);
        // Reads back the visibility set just above, so hasIcon equals key != null.
        boolean hasIcon = v.findViewById(com.facebook.R.id.icon).getVisibility() == View.VISIBLE;
        if (!hasIcon) {
            clearIcon.setImageResource(R.drawable.clear);
            clearIcon.setVisibility(View.VISIBLE);
        } else
            clearIcon.setVisibility(View.GONE);

        return v;
    }
}

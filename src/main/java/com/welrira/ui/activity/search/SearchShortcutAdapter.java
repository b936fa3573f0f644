/*
 * Supplies the shortcut grid. Each item pairs a Shortcut with an icon that may be null. getView
 * fills a search_shortcut_field row with the shortcut's label and icon, reusing convertView when
 * one is given. The layout passed to the superclass is never inflated by getView.
 */
package com.welrira.ui.activity.search;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrira.Orange.R;
import com.welrira.search.results.Shortcut;

public final class SearchShortcutAdapter extends ArrayAdapter<SearchShortcutAdapter.ShortcutItem> {

    public SearchShortcutAdapter(final Context context) {
        super(context, android.R.layout.simple_list_item_1);
    }

    @Override
    public final View getView(final int position, final View convertView, final ViewGroup parent) {
        final View root = convertView != null ? convertView : View.inflate(getContext(), R.layout.search_shortcut_field, null);
        final TextView label = (TextView) root.findViewById(R.id.shortcut_label);
        final ImageView icon = (ImageView) root.findViewById(R.id.shortcut_image);

        final ShortcutItem item = getItem(position);
        label.setText(item.place.label);
        icon.setImageDrawable(item.icon);

        return root;
    }

    /**
     * An immutable pair; a null icon clears the image when the row is reused.
     */
    public final static class ShortcutItem {
        final Shortcut place;
        final Drawable icon;

        ShortcutItem(final Shortcut place, final Drawable icon) {
            this.place = place;
            this.icon = icon;
        }
    }
}

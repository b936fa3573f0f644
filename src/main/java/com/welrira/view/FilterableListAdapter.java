/*
 * Shows ListItems with icons and filters them by title. Candidates are read through the
 * superclass's getCount and getItem, while the items field holds the subset now shown, which
 * getItem and getCount read. One Filter is built lazily and cached; it scans candidates in the
 * background and its results replace the shown subset on the UI thread.
 */
package com.welrira.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.Filter;

import com.welrira.Orange.R;
import com.welrira.ui.utils.listitems.ListItem;
import com.welrira.utils.Formatter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class FilterableListAdapter extends ListViewAdapter {
    private final List<ListItem> items = new ArrayList<ListItem>();
    private Filter cachedFilter;

    @Nullable
    @Override
    public final ListItem getItem(int position) {
        return items.get(position);
    }


    public FilterableListAdapter(Context context, List<ListItem> items) {
        super(context, R.layout.listview_item_with_icon, items);

        // Starts with every item shown, before any filter has run.
        this.items.addAll(items);
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @NonNull
    @Override
    public final Filter getFilter(){
        if (cachedFilter != null) {
            return cachedFilter;
        }

        cachedFilter = new Filter() {

            @Override
            protected final FilterResults performFiltering(CharSequence constraint) {
                // Matching is a case-insensitive substring test on the title, so "ma" matches
                // "Main Map".
                String filterSequence = constraint.toString().toLowerCase();

                List<ListItem> foundItems = new ArrayList<ListItem>();

                boolean isBlank = Formatter.isBlank(constraint);

                int length = FilterableListAdapter.super.getCount();

                for (int i = 0; i < length; i++) {
                    // Rechecked on each pass so indexes past the end are skipped if the superclass
                    // list shrinks while filtering runs.
                    if (i < FilterableListAdapter.super.getCount()) {
                        ListItem item = FilterableListAdapter.super.getItem(i);

                        if (item != null && (isBlank || item.title.toLowerCase().contains(filterSequence))) {
                            foundItems.add(item);
                        }
                    }
                }

                FilterResults result = new FilterResults();
                result.count = foundItems.size();
                result.values = foundItems;
                return result;
            }

            @Override
            protected final void publishResults(CharSequence constraint, FilterResults results) {
                // The shown subset is cleared and refilled here on the UI thread, before observers
                // are told of the change.
                items.clear();
                //noinspection unchecked
                items.addAll((Collection<? extends ListItem>) results.values);
                notifyDataSetChanged();
            }
        };

        return cachedFilter;
    }
}

/*
 * List adapter for HighlightedRowItem rows. It reports one view type per HighlightType, so
 * recycled rows are reused only for items of the same highlight type. Each item supplies the
 * layout to inflate and fills the view through buildView.
 */
package com.welrira.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.welrira.Orange.R;
import com.welrira.utils.HighlightedRowItem;

import java.util.List;

public final class HighlightedRowAdapter extends ArrayAdapter<HighlightedRowItem> {

    private static int layoutResId = R.layout.simple_listview_row_layout;

    public HighlightedRowAdapter(@NonNull Context context, @NonNull List<HighlightedRowItem> items) {
        super(context, layoutResId, items);
    }

    @Override
    public final int getViewTypeCount() {
        return HighlightedRowItem.HighlightType.values().length;
    }

    @Override
    public final int getItemViewType(int position) {
        HighlightedRowItem item = getItem(position);
        // Maps the item's type to its HighlightType code, which serves as the view type.
        return HighlightedRowItem.HighlightType.codeOf(item.type);
    }

    @NonNull
    @Override
    public final View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        final HighlightedRowItem item = getItem(position);
        View view = convertView;
        if (view == null) {
            // A fresh row is inflated from the layout id returned by item.getPriority(); otherwise
            // the recycled view of the same view type is used.
            view = View.inflate(getContext(), item.getPriority(), null);
        }
        // The view type is stored as the view's tag before buildView fills it.
        view.setTag(getItemViewType(position));
        return item.buildView(view);
    }
}

/*
 * ArrayAdapter for warning rows. Each row shows the warning's icon and up to two lines of its
 * name, and stores its WaypointInfo as the tag. Code in the package may set itemWidth and
 * itemHeight to give every row a fixed size.
 */
package com.welrira.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrira.Orange.R;
import com.welrira.net.protocol.objects.WarningType;
import com.welrira.ui.DrawableFactory;
import com.welrira.ui.graphics.DrawableKey;
import com.welrira.ui.graphics.icons.IconStoreKind;
import com.welrira.ui.model.WaypointInfo;

import java.util.List;

public final class WarningsAdapter extends ArrayAdapter<WaypointInfo> {
    /**
     * Fixed row width and height in pixels. Both must be positive to apply; 0 keeps the inflated
     * layout's own params.
     */
    int itemWidth;
    int itemHeight;
    private final DrawableFactory iconStore;

    public WarningsAdapter(Context context, List<WaypointInfo> warnings, DrawableFactory iconStore) {
        super(context, R.layout.raport_warning_item, warnings);
        this.iconStore = iconStore;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // Every call inflates a new row; the passed-in convertView is replaced, not reused.
        convertView = View.inflate(getContext(), R.layout.raport_warning_item, null);

        if (itemWidth > 0 && itemHeight > 0) {
            // AbsListView params are used because the row is placed directly in a list or grid.
            convertView.setLayoutParams(new AbsListView.LayoutParams(itemWidth, itemHeight));
        }

        WaypointInfo info = getItem(position);
        WarningType warning = info.location;

        ImageView viewById = (ImageView) convertView.findViewById(R.id.icon);
        // The menu icon id is used when set, and the type id otherwise: with menuIconId 5, icon 5
        // is drawn whatever the type id.
        int icon = warning.menuIconId != null ? warning.menuIconId : warning.typeId;
        viewById.setImageDrawable(iconStore.createDrawable(DrawableKey.forLayered(icon, IconStoreKind.WARNING)));

        TextView category = (TextView) convertView.findViewById(R.id.category);
        category.setMaxLines(2);
        category.setText(warning.name);

        convertView.setTag(info);
        return convertView;
    }
}

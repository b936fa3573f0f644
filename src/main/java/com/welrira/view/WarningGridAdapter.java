/*
 * Pages of warning buttons. The base PagerAdapterBase gets the warning count, and bindElement
 * fills one element view per warning with its icon and a two-line name. Each view stores its
 * WaypointInfo as the tag and gets the shared click listener.
 */
package com.welrira.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrira.Orange.R;
import com.welrira.net.protocol.objects.WarningType;
import com.welrira.ui.DrawableFactory;
import com.welrira.ui.graphics.DrawableKey;
import com.welrira.ui.graphics.icons.IconStoreKind;
import com.welrira.ui.model.WaypointInfo;

import java.util.List;

public final class WarningGridAdapter extends PagerAdapterBase {
    private final DrawableFactory iconStore;
    private final List<WaypointInfo> warnings;

    public WarningGridAdapter(Context context, ViewGroup parentViewGroup, View.OnClickListener listener, List<WaypointInfo> warnings, DrawableFactory iconStore) {
        super(context, parentViewGroup, listener);
        this.iconStore = iconStore;
        this.warnings = warnings;
        // The list is stored before populatePages is called with its size.
        populatePages(warnings.size());
    }

    @Override
    public final View bindElement(int position, View view) {
        WaypointInfo info = warnings.get(position);
        WarningType warning = info.location;

        ImageView iconView = (ImageView) view.findViewById(R.id.button_image);

        // The menu icon id is used when set, and the type id otherwise: with menuIconId null and
        // typeId 12, icon 12 is drawn as a layered warning icon.
        int icon = warning.menuIconId != null ? warning.menuIconId : warning.typeId;
        iconView.setImageDrawable(iconStore.createDrawable(DrawableKey.forLayered(icon, IconStoreKind.WARNING)));

        TextView labelView = (TextView) view.findViewById(R.id.button_label);
        labelView.setLines(2);
        labelView.setText(warning.name);

        // The tag holds the whole WaypointInfo, so the shared click listener can read which
        // warning a view shows.
        view.setTag(info);
        view.setOnClickListener(clickListener);

        return view;
    }
}

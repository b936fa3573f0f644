/*
 * Routes a list row tap to the matching list item, taken from the activity's list view adapter at
 * that position. Disabled items ignore the tap; enabled ones receive the row view.
 */
package com.welrira.ui.activity.menus.settings.debug;

import android.view.View;
import android.widget.AdapterView;

import com.welrira.ui.utils.listitems.ListItem;

final class SettingsItemClickListener implements AdapterView.OnItemClickListener {
    private final SettingsDebugActivity activity;

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        ListItem i = (ListItem) activity.listView.getAdapter().getItem(position);
        if (i.enabled) {
            i.performClick(view);
        }
    }

    SettingsItemClickListener(SettingsDebugActivity activity) {
        this.activity = activity;
    }
}

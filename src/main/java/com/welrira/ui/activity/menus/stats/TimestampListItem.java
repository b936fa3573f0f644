/*
 * Holds the timestamp for a timestamp page, passing -1 as the page index to the base holder.
 */
package com.welrira.ui.activity.menus.stats;

import android.widget.ListAdapter;

import java.util.Date;

final class TimestampListItem extends ListAdapterHolder {
    final Date timestamp;

    TimestampListItem(ListAdapter listAdapter, Date timestamp) {
        super(listAdapter, -1);
        this.timestamp = timestamp;
    }
}

/*
 * Pairs a list adapter with the page position it was built for.
 */
package com.welrira.ui.activity.menus.stats;

import android.widget.ListAdapter;

class ListAdapterHolder {
    final ListAdapter adapter;
    final int position;

    ListAdapterHolder(ListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }
}

/*
 * Holds a list adapter and page index together with the ranking item that
 * RankingPagerFragment.bindPage copies into its RankingFragment page.
 */
package com.welrira.ui.activity.menus.stats;

import android.widget.ListAdapter;

import com.welrira.ui.utils.listitems.ListItem;

final class RankingListItem extends ListAdapterHolder {
    final ListItem ranking;

    RankingListItem(ListAdapter listAdapter, int pageIndex, ListItem ranking) {
        super(listAdapter, pageIndex);
        this.ranking = ranking;
    }
}

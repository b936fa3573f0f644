/*
 * Saves and restores a ListView's scroll position through a Bundle under two fixed keys. The saved
 * values are the first visible adapter position and that row's top offset less the list's top
 * padding.
 */
package com.welrira.ui.utils;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

public final class ListStateUtils {
    public static final void saveListState(ListView view, Bundle outState) {
        // Nothing is written for an empty list; restoring then reads Bundle defaults of 0 and
        // scrolls to the top.
        if (view != null && outState != null && view.getChildCount() > 0) {
            View itemView = view.getChildAt(0);
            int index = view.getFirstVisiblePosition();
            // E.g. child top 30 with top padding 10 stores 20.
            int top = itemView != null ? itemView.getTop() - view.getPaddingTop() : 0;
            outState.putInt("list.state.index", index);
            outState.putInt("list.state.top", top);
        }
    }

    public static final void restoreListState(ListView view, Bundle savedInstanceState) {
        if (view != null && savedInstanceState != null) {
            int index = savedInstanceState.getInt("list.state.index");
            int top = savedInstanceState.getInt("list.state.top");
            view.setSelectionFromTop(index, top);
        }
    }
}

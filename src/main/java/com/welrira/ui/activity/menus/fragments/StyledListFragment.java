/*
 * A ListFragment that swaps its default list view for one inflated from getLayoutResId, which
 * subclasses may override. Each list click is then passed to the clicked ListItem's performClick.
 */
package com.welrira.ui.activity.menus.fragments;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.welrira.Orange.R;
import com.welrira.ui.utils.listitems.ListItem;
import com.welrira.view.ViewReplacer;

public abstract class StyledListFragment extends ListFragment {

    protected int getLayoutResId() {
        return R.layout.component_styled_android_listview;
    }

    @Override
    public void onStart() {
        super.onStart();
        // A zero cache colour hint means a transparent hint, so the list's background shows
        // through while scrolling.
        getListView().setCacheColorHint(0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);
        final View listView = view.findViewById(android.R.id.list);
        View newListView = inflater.inflate(getLayoutResId(), container, false);
        // The inflated layout takes the old list's place inside the fragment's view tree, which is
        // then returned.
        ViewReplacer.replaceView(listView, newListView);
        return view;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // Every list item must be a ListItem, or this cast fails.
        final ListItem listItem = (ListItem) l.getItemAtPosition(position);
        listItem.performClick(v);
    }

}

/*
 * Shows a list of point items and reports taps to the host activity, which must implement
 * PointListener. A plain tap on a point or an add-home item calls the matching listener method. A
 * long press is reported, and consumed, only for point items. An adapter given before the view
 * exists is kept and set once onCreateView runs.
 */
package com.welrira.ui.activity.menus.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.welrira.Orange.R;
import com.welrira.ui.utils.IPointListItem;
import com.welrira.ui.utils.PointListItem;

public final class PointListFragment extends Fragment {

    private ListView listView;
    private ListAdapter adapter;
    private PointListener listener;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_custom_list, container, false);
        listView = (ListView) view.findViewById(R.id.custom_list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final IPointListItem listItem = (IPointListItem) parent.getAdapter().getItem(position);
                // Item types other than POINT and ADD_HOME are ignored on tap.
                switch (listItem.getItemType()) {
                    case POINT:
                        listener.onPointSelected((PointListItem)listItem);
                        break;
                    case ADD_HOME:
                        listener.onAddHomeSelected();
                        break;
                }
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                final IPointListItem listItem = (IPointListItem) parent.getAdapter().getItem(position);
                final boolean selectable = listItem.getItemType().isPoint();
                if (selectable) {
                    listener.onPointLongPressed((PointListItem) listItem);
                }
                // Returning false for items that are not points leaves the long press unconsumed.
                return selectable;
            }
        });
        // Applies an adapter that was handed in before the view was created.
        setAdapter(adapter);
        return view;
    }

    public final void setAdapter(ListAdapter adapter) {
        this.adapter = adapter;
        // With no view yet, or a null adapter, the value is only stored and the list keeps its
        // current adapter.
        if (listView != null && adapter != null) {
            listView.setAdapter(adapter);
        }
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host does not implement PointListener.
        listener = (PointListener) activity;
    }

    public interface PointListener {
        void onPointSelected(PointListItem navigationHistoryPoint);
        void onPointLongPressed(PointListItem navigationHistoryPoint);
        void onAddHomeSelected();
    }
}

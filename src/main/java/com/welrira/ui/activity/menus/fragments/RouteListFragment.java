/*
 * Shows a list of routes and reports taps and long presses on them to the host activity, which
 * must implement RouteListener. An adapter passed before onCreateView is kept and applied once the
 * list view exists.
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
import com.welrira.services.map.RouteRepresentation;

public final class RouteListFragment extends Fragment {

    private ListView listView;
    private ListAdapter adapter;
    private RouteListener listener;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_custom_list, container, false);
        listView = (ListView) view.findViewById(R.id.custom_list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter's items must be RouteRepresentation instances, or the cast fails.
                listener.onRouteSelected((RouteRepresentation) parent.getAdapter().getItem(position));
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                RouteRepresentation selectedRoute = (RouteRepresentation) parent.getAdapter().getItem(position);
                listener.onRouteLongPressed(selectedRoute);
                // Returns true for every item, so each long press is marked as handled.
                return true;
            }
        });
        setAdapter(adapter);
        return view;
    }

    public final void setAdapter(ListAdapter adapter) {
        this.adapter = adapter;
        // A null adapter, or a call before the view exists, only stores the value and leaves the
        // list as it is.
        if (listView != null && adapter != null) {
            listView.setAdapter(adapter);
        }
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException when the host does not implement RouteListener.
        listener = (RouteListener) activity;
    }

    public interface RouteListener {
        void onRouteSelected(RouteRepresentation selectedRoute);

        void onRouteLongPressed(RouteRepresentation selectedRoute);
    }
}

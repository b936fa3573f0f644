/*
 * Shows a read-only text description of route settings. newInstance stores the settings and route
 * types in the arguments, and onCreateView reads them back under the same keys and formats them
 * with RouteDescriptionFormatter.
 */
package com.welrira.ui.activity.menus.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welrira.Orange.R;
import com.welrira.net.protocol.objects.RouteTypes;
import com.welrira.ui.workflow.util.MultiRouteSettings;
import com.welrira.utils.DataChunkParcelable;

public final class PlannerSettingsFragment extends Fragment {

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.planner_settings, container, false);
        Bundle arguments = getArguments();
        MultiRouteSettings routeSettings = arguments.getParcelable("param.multi_route_settings");
        // Route types are unwrapped from the DataChunkParcelable that newInstance wrapped them in.
        RouteTypes routeTypes = RouteTypes.fromStorage(DataChunkParcelable.readFromBundle(arguments, "param.route_types"));
        TextView settingsText = (TextView) view.findViewById(R.id.route_settings);
        // The text starts with the route type name when the settings' trip type is found among the
        // route types.
        settingsText.setText(RouteDescriptionFormatter.buildSettingsDescription(getActivity(), routeSettings, routeTypes));
        return view;
    }

    public static PlannerSettingsFragment newInstance(MultiRouteSettings routeSettings, RouteTypes routeTypes) {
        Bundle args = new Bundle();
        args.putParcelable("param.route_types", DataChunkParcelable.fromBuilder(routeTypes));
        args.putParcelable("param.multi_route_settings", routeSettings);
        final PlannerSettingsFragment fragment = new PlannerSettingsFragment();
        fragment.setArguments(args);
        return fragment;
    }
}

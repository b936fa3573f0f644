/*
 * Shows a page's recent trips as a list whose look depends on the promo variant. onCreate copies
 * the trips page, the help page and the colour mappings out of the arguments. onCreateView then
 * picks the background, the list header and the row adapter by variant. PZU gets a legend header
 * whose info icon opens help, plus UbiTripsAdapter with the colour mappings; every other variant
 * gets a routes header and TripStatsAdapter. helpPage and colorMappings are package-visible
 * because PzuHelpClickListener reads them from this fragment when the icon is tapped.
 */
package com.welrira.ui.activity.menus.stats;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welrira.Orange.R;
import com.welrira.configuration.PromoVariant;
import com.welrira.utils.Formatter;

import java.util.ArrayList;

public final class UbiTripsFragment extends StatsFragment {

    private UBIRecentTripsStatsPageParcelable tripsPage;
    PzuUBIHelpPageParcelable helpPage;
    ArrayList<ColorMappingParcelable> colorMappings;

    @Nullable
    @Override
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View base = inflater.inflate(R.layout.ubi_trips, null);

        // promoVariant must be set before the view is created, since a switch on a null enum
        // reference throws NullPointerException.
        switch (this.promoVariant) {
            case PZU:
                base.setBackgroundColor(this.getContext().getResources().getColor(R.color.white));
                break;
            default:
                base.setBackgroundColor(this.getContext().getResources().getColor(R.color.navi_grey_light));
                break;
        }

        ListView routes = (ListView) base.findViewById(R.id.routes);

        switch (this.promoVariant) {
            case PZU:
                final View header = inflater.inflate(R.layout.pzu_ubi_trips_header, null);
                TextView headerTitle = TextView.class.cast(header.findViewById(com.facebook.R.id.title));
                headerTitle.setText(R.string.pzu_legend);

                ImageView headerIcon = ImageView.class.cast(header.findViewById(com.facebook.R.id.icon));
                headerIcon.setImageResource(R.drawable.pzu_info_icon);
                // The listener reads helpPage and colorMappings from this fragment when the icon
                // is tapped, not now.
                headerIcon.setOnClickListener(new PzuHelpClickListener(this));

                // The header is added as non-selectable, and before setAdapter below, which is the
                // order older ListView versions require.
                routes.addHeaderView(header, null, false);

                break;

            default:
                final View fiatHeader = inflater.inflate(R.layout.ubi_trips_header, null);
                TextView fiatTitle = TextView.class.cast(fiatHeader.findViewById(com.facebook.R.id.title));
                fiatTitle.setText(R.string.menu_routes);
                ImageView fiatIcon = ImageView.class.cast(fiatHeader.findViewById(com.facebook.R.id.icon));
                fiatIcon.setImageResource(R.drawable.variant_small_logo_link_cb);

                routes.addHeaderView(fiatHeader, null, false);
                break;
        }

        BaseTripStatsAdapter adapter;

        switch (this.promoVariant) {
            case PZU: {
                // Both adapters take the page's trips array; only the PZU adapter also gets the
                // colour mappings.
                adapter = new UbiTripsAdapter(getActivity(), this.tripsPage.trips, this, this.colorMappings);
                break;
            }
            default:
                adapter = new TripStatsAdapter(getActivity(), this.tripsPage.trips, UbiTripsFragment.this);
        }

        routes.setAdapter(adapter);

        final String emptyText = tripsPage.note;

        final TextView emptyMessage = TextView.class.cast(base.findViewById(R.id.no_data_view));

        // The note is shown only when it is not blank. For PZU it gets a white background and the
        // primary colour as text colour; otherwise the view is GONE.
        final boolean isVisible = Formatter.isNotBlank(emptyText);

        if (isVisible) {
            emptyMessage.setText(emptyText);
            if (this.promoVariant == PromoVariant.PZU) {
                emptyMessage.setBackgroundResource(R.color.white);
                emptyMessage.setTextColor(ContextCompat.getColor(this.getContext(), this.promoVariant.otherSettings.primaryColor));
            }
        }

        emptyMessage.setVisibility(
                isVisible ? View.VISIBLE : View.GONE
        );

        return base;
    }

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Absent keys leave these fields null; onCreateView reads tripsPage.trips and
        // tripsPage.note.
        this.tripsPage = getArguments().getParcelable("arg.ubi.page");
        this.helpPage = this.getArguments().getParcelable("arg.ubi.help.page");
        this.colorMappings = this.getArguments().getParcelableArrayList("arg.ubi.color.mapping");
    }

    public static UbiTripsFragment newInstance(Bundle args) {
        UbiTripsFragment fragment = new UbiTripsFragment();
        fragment.setArguments(args);
        return fragment;
    }
}

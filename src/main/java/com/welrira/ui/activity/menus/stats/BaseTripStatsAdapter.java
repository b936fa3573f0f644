/*
 * Draws each trip stats item into a row holding a header text, a distance text and two pie charts.
 * getView lets ArrayAdapter inflate or reuse the row and attaches a cached holder to it. The
 * holder hands its views and the item's data to the subclass's three abstract bind methods. Only
 * the first two graph entries of an item are ever drawn, and any further entries are ignored.
 */
package com.welrira.ui.activity.menus.stats;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.welrira.Orange.R;
import com.welrira.view.PieChartView;

/**
 * Base list adapter for trip stats. Subclasses decide how header, distance and the up to two pie
 * charts are bound.
 */
abstract class BaseTripStatsAdapter extends ArrayAdapter<UBITripStatsParcel> {

    protected final Context context;
    /**
     * The stats screen that owns the list, kept for subclasses.
     */
    protected final StatsFragment owner;

    BaseTripStatsAdapter(@NonNull Context context, UBITripStatsParcel[] source, StatsFragment owner, int resource) {
        // R.id.trip_header is the text view ArrayAdapter fills from the item's toString() before
        // bind() overwrites it.
        super(context, resource, R.id.trip_header, source);
        this.context = context;
        this.owner = owner;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // The superclass inflates the given layout or reuses convertView.
        View rootView = super.getView(position, convertView, parent);
        // The holder is cached on the row's tag, so recycled rows skip the findViewById lookups.
        TripStatsHolder viewHolder = (TripStatsHolder) rootView.getTag();
        if (viewHolder == null) {
            viewHolder = new TripStatsHolder(rootView);
            rootView.setTag(viewHolder);
        }

        // Binding runs on every call, for new and recycled rows alike, so all the views get the
        // current item's data.
        viewHolder.bind(this.getItem(position));
        return rootView;
    }

    protected abstract void bindHeader(TextView header, UBITripStatsParcel data);

    /**
     * Called only for graph entries 0 and 1, each with its matching chart view.
     */
    protected abstract void bindChart(PieChartView chartView, StatsGraphDataParcelable chartData);

    protected abstract void bindDistance(TextView headerView, UBITripStatsParcel data);

    private final class TripStatsHolder {

        final TextView headerView;
        final TextView distanceView;
        final PieChartView[] chartViews;

        private TripStatsHolder(View root) {
            this.headerView = (TextView) root.findViewById(R.id.trip_header);
            this.distanceView = (TextView) root.findViewById(R.id.current_distance);
            // The order of this array decides which chart takes which graph entry: chart1 gets
            // index 0 and chart2 gets index 1.
            this.chartViews = new PieChartView[]{(PieChartView) root.findViewById(R.id.chart1), (PieChartView) root.findViewById(R.id.chart2)};
        }

        public final void bind(UBITripStatsParcel data) {
            // bindDistance receives the header view and bindHeader receives the distance view.
            // Subclasses rely on this crossed order, so it must stay as it is.
            BaseTripStatsAdapter.this.bindDistance(this.headerView, data);
            BaseTripStatsAdapter.this.bindHeader(this.distanceView, data);

            // statsGraph must not be null; an item without it throws at the length check below.
            StatsGraphDataParcelable[] graphData = data.statsGraph;
            for (int i = 0; i < this.chartViews.length; ++i) {
                // Charts with no matching graph entry are hidden. They are never made visible
                // again here, so a recycled row keeps a chart hidden even when later data has it.
                // With 1 graph entry, chart2 is hidden.
                if (graphData.length > i) {
                    BaseTripStatsAdapter.this.bindChart(this.chartViews[i], graphData[i]);
                } else {
                    this.chartViews[i].setVisibility(View.GONE);
                }
            }
        }

    }

}

/*
 * Adapter for UBI trip rows in the pzu_ubi_trips_row layout that fills each row's chart, header
 * and distance views. Charts are styled like PzuUbiStatsFragment's, with the owning fragment's
 * promo variant secondary colour and with level colours and lower bounds taken from the colour
 * mappings. The header shows the trip's distance divided by 1000; the distance view gets the
 * trip's date text.
 */
package com.welrira.ui.activity.menus.stats;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.welrira.Orange.R;
import com.welrira.utils.Formatter;
import com.welrira.view.PieChartView;

import java.util.ArrayList;

public final class UbiTripsAdapter extends BaseTripStatsAdapter {
    /**
     * The constructor stores the list reference as given, and colours and bounds are recomputed
     * from it on each bind.
     */
    private final ArrayList<ColorMappingParcelable> colorMappings;

    UbiTripsAdapter(@NonNull Context context, UBITripStatsParcel[] details, StatsFragment statsFragment, ArrayList<ColorMappingParcelable> colorMapParcelable) {
        super(context, details, statsFragment, R.layout.pzu_ubi_trips_row);
        this.colorMappings = colorMapParcelable;
    }

    @Override
    protected final void bindChart(PieChartView pieChartView, StatsGraphDataParcelable graph) {
        pieChartView.setVisibility(View.VISIBLE);
        pieChartView.setOuterText(graph.name);
        pieChartView.setForegroundColor(ContextCompat.getColor(this.getContext(), this.owner.promoVariant.otherSettings.secondaryColor));
        pieChartView.setForegroundLevelsColors(ColorMappingUtils.toColors(this.colorMappings));
        pieChartView.setForegroundLevelsLowerBounds(ColorMappingUtils.toLowerBounds(this.colorMappings));
        pieChartView.setValue(graph.normalizedValue);
        pieChartView.setPercentageEnabled(true);
        pieChartView.setOuterTextColor(ContextCompat.getColor(this.getContext(), this.owner.promoVariant.otherSettings.secondaryColor));
        // Chart taps open details through the owning fragment, using the graph's name and
        // description.
        pieChartView.setOnClickListener(this.owner.createDetailsClickListener(graph.name, graph.description));
    }

    @Override
    protected final void bindHeader(TextView view, UBITripStatsParcel trip) {
        // Divides totalDistance by 1000.0 before formatting, e.g. 2500 becomes 2.5.
        view.setText(Formatter.formatDistance(trip.totalDistance / 1000.0d, this.context.getResources(), 1.0f));
        view.setTextColor(ContextCompat.getColor(this.getContext(), this.owner.promoVariant.otherSettings.secondaryColor));
    }

    @Override
    protected final void bindDistance(TextView view, UBITripStatsParcel trip) {
        // The view named for distance receives the trip's date string.
        view.setText(trip.date);
    }
}

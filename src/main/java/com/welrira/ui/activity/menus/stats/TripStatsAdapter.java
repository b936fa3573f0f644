/*
 * Binds one trip row in the ubi_trips_row layout. Each statistic is drawn as a pie chart in the
 * owner's secondary colour, and the row shows the trip's total distance and its date.
 */
package com.welrira.ui.activity.menus.stats;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.welrira.Orange.R;
import com.welrira.utils.Formatter;
import com.welrira.view.PieChartView;

public final class TripStatsAdapter extends BaseTripStatsAdapter {
    TripStatsAdapter(@NonNull Context context, UBITripStatsParcel[] objects, StatsFragment owner) {
        super(context, objects, owner, R.layout.ubi_trips_row);
    }

    @Override
    protected final void bindChart(PieChartView chart, StatsGraphDataParcelable data) {
        chart.setVisibility(View.VISIBLE);
        chart.setOuterText(data.name);
        chart.setForegroundColor(this.context.getResources().getColor(this.owner.promoVariant.otherSettings.secondaryColor));
        chart.setValue(data.normalizedValue);

        // Tapping the chart opens the owner's details for this statistic's name and description.
        chart.setOnClickListener(this.owner.createDetailsClickListener(data.name, data.description));
    }

    @Override
    protected final void bindHeader(TextView text, UBITripStatsParcel trip) {
        // The total distance is divided by 1000 before formatting, so 12500 becomes 12.5.
        text.setText(Formatter.formatDistance(((double) trip.totalDistance / 1000.0), this.context.getResources(), 1.0f));
    }

    @Override
    protected final void bindDistance(TextView text, UBITripStatsParcel trip) {
        text.setText(trip.date);
    }
}

/*
 * Renders a UBI stats page from fragment arguments: two pie charts, total distance and time, a
 * three-row colour legend, and a help icon. onCreate has to read the page, colour mappings and
 * optional help page before onCreateView, fillLegend and onClick can use them. Charts take the
 * inherited promoVariant's secondary colour, and their level colours and lower bounds come from
 * the colour mappings. Tapping a chart opens details through createDetailsClickListener. Tapping
 * the help icon starts PzuHelpActivity with the help page and mappings.
 */
package com.welrira.ui.activity.menus.stats;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welrira.Orange.R;
import com.welrira.utils.Formatter;
import com.welrira.view.PieChartView;

import java.util.ArrayList;
import java.util.Collections;

public class PzuUbiStatsFragment extends StatsFragment implements View.OnClickListener{
    private static final String tag = PzuUbiStatsFragment.class.getSimpleName();

    private PzuUbiStatsPageParcelable statsPage;
    private ArrayList<ColorMappingParcelable> colorMappings;
    private PzuUBIHelpPageParcelable helpPage;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        statsPage = getArguments().getParcelable("arg.ubi.page");
        // If the bundle lacks this list the field is null, and fillLegend's list copy would then
        // throw a NullPointerException.
        colorMappings = getArguments().getParcelableArrayList("arg.ubi.color.mapping");
        if (getArguments().containsKey("arg.ubi.help.page")) {
            helpPage = getArguments().getParcelable("arg.ubi.help.page");
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v  = inflater.inflate(R.layout.pzu_ubi_stats, null);

        PieChartView[] statsChartViews = {
                (PieChartView)v.findViewById(R.id.chart1),
                (PieChartView)v.findViewById(R.id.chart2)
        };

        if(2 != statsPage.graphs.count()) {
            // the mismatch is not thrown; the charts are left as inflated
            RuntimeException runtimeException = new RuntimeException("StatsGraphData number don't match charts number!");
        } else {
            // Graph i is paired with chart1 or chart2 by position, so the graph order decides
            // which chart shows which value.
            for (int i = 0; i < 2; i++) {
                StatsGraphDataParcelable graphData = statsPage.graphs.getGraph(i);
                PieChartView chartView = statsChartViews[i];

                chartView.setVisibility(View.VISIBLE);
                chartView.setOuterText(graphData.name);
                chartView.setForegroundColor(ContextCompat.getColor(getContext(), promoVariant.otherSettings.secondaryColor));
                // Level colours and lower bounds come from the same mapping list, so each colour
                // lines up with its bound by index.
                chartView.setForegroundLevelsColors(ColorMappingUtils.toColors(colorMappings));
                chartView.setForegroundLevelsLowerBounds(ColorMappingUtils.toLowerBounds(colorMappings));
                chartView.setOuterTextColor(ContextCompat.getColor(getContext(), promoVariant.otherSettings.secondaryColor));
                chartView.setValue(graphData.normalizedValue);
                chartView.setPercentageEnabled(true);
                // Tapping a chart opens a details view built from that graph's name and
                // description.
                chartView.setOnClickListener(createDetailsClickListener(graphData.name, graphData.description));
            }
        }

        ((TextView)v.findViewById(R.id.total_distance_value)).setText(
                Formatter.formatDistance(statsPage.fromDate / 1000d, getContext().getResources(), 1.0f));

        ((TextView)v.findViewById(R.id.total_time_value)).setText(
                Formatter.formatDuration(statsPage.toDate / 1000L, getContext().getResources()));

        fillLegend(v);

        // The icon gets a listener only when a help page exists, so onClick never starts the help
        // screen with a null page.
        if (helpPage != null) {
            v.findViewById(R.id.pzuHelpIcon).setOnClickListener(this);
        }

        return v;
    }

    public static PzuUbiStatsFragment newInstance(Bundle arguments)
    {
        PzuUbiStatsFragment f = new PzuUbiStatsFragment();
        f.setArguments(arguments);
        return f;
    }

    @Override
    public void onClick(View v) {
        // The fragment itself is the listener, so the view id tells the help icon apart from any
        // other source.
        if(v.getId() == R.id.pzuHelpIcon){
            PzuHelpActivity.start(getActivity(), helpPage, colorMappings, getString(R.string.pzu_info_activity_title));
        }
    }

    /**
     * Fills three fixed legend rows from the colour mappings, sorted by ColorMappingComparator.
     */
    private void fillLegend(View view) {
        View[] labelColor = {
                view.findViewById(R.id.legend_color_1),
                view.findViewById(R.id.legend_color_2),
                view.findViewById(R.id.legend_color_3)};

        TextView[] labelName = {
                (TextView)view.findViewById(R.id.legend_label_1),
                (TextView)view.findViewById(R.id.legend_label_2),
                (TextView)view.findViewById(R.id.legend_label_3)};

        // Sorting a copy leaves the field's order untouched; the charts depend on that order when
        // they build their level colours.
        ArrayList<ColorMappingParcelable> colorMappingsSorted = new ArrayList<>(colorMappings);
        Collections.sort(colorMappingsSorted, new ColorMappingComparator());
        // With fewer than three mappings, get(i) throws IndexOutOfBoundsException; the null check
        // below covers only null entries.
        for (int i = 0; i < 3; i++) {

            ColorMappingParcelable colorMapping = colorMappingsSorted.get(i);
            if(colorMapping != null){

                labelColor[i].setVisibility(View.VISIBLE);
                // The mapping's index value is used directly as the row's background colour.
                labelColor[i].setBackgroundColor(colorMapping.index);

                labelName[i].setVisibility(View.VISIBLE);
                labelName[i].setText(colorMapping.label);
            } else{
                labelColor[i].setVisibility(View.GONE);
                labelName[i].setVisibility(View.GONE);
            }

        }
    }
}

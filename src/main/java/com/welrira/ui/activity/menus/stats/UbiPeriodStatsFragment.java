/*
 * Builds one period-statistics screen from a page parcel passed in the arguments: a reward box,
 * the data update date, a score chart, up to three detail charts with a description list, distance
 * rows, a ranking percentage and a bonus conditions panel. onCreate copies the title resource, the
 * page and the distance label flag out of the arguments. onCreateView then fills each section from
 * the matching page field and hides the section when that field is null or empty. Colours come
 * from the inherited promoVariant. Whether the conditions panel stays dismissed is kept in
 * DefaultSettingsStore under UBI_CONDITIONS_CLOSED, so it persists beyond this view.
 */
package com.welrira.ui.activity.menus.stats;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welrira.Orange.R;
import com.welrira.net.protocol.objects.TextPair;
import com.welrira.settings.DefaultSettingsStore;
import com.welrira.settings.RegistryKeys;
import com.welrira.utils.Formatter;
import com.welrira.utils.HighlightedRowItem;
import com.welrira.utils.PromoRowItem;
import com.welrira.utils.TitleIconRowItem;
import com.welrira.view.CircularProgressView;
import com.welrira.view.ExpandableLayout;
import com.welrira.view.HighlightedRowAdapter;
import com.welrira.view.LinearProgressView;
import com.welrira.view.PieChartView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class UbiPeriodStatsFragment extends StatsFragment {

    /**
     * String resource used as the label of the first distance row.
     */
    private int titleRes;
    private UBIPeriodStatsPageParcelable page;
    /**
     * When true, the first distance row uses VALUE_ONLY highlighting instead of VALUE.
     */
    private boolean distanceLabel;

    public static UbiPeriodStatsFragment newInstance(Bundle args) {
        UbiPeriodStatsFragment result = new UbiPeriodStatsFragment();
        result.setArguments(args);
        return result;
    }

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must have been set, as newInstance does. For absent keys getInt yields 0,
        // getParcelable null and getBoolean false.
        this.titleRes = this.getArguments().getInt("arg.ubi.title");
        this.page = this.getArguments().getParcelable("arg.ubi.page");
        this.distanceLabel = this.getArguments().getBoolean("arg.ubi.distance.label");
    }

    @Nullable
    @Override

    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        final View base = inflater.inflate(R.layout.stats_with_reward_fragment, null);

        final RewardsTableParcelable rewards = this.page.rewards;

        final ExpandableLayout rewardBox = ExpandableLayout.class.cast(base.findViewById(R.id.reward_box));

        // The whole reward box is hidden when the page carries no rewards table.
        if (rewards == null) {

            rewardBox.setVisibility(View.GONE);

        } else {

            // This styling is applied only when a promo variant is set. The same rewards_hint view
            // gets its text from rewards.title further down.
            if (this.promoVariant != null) {

                int iconColor = ContextCompat.getColor(this.getContext(), this.promoVariant.otherSettings.primaryColor);
                rewardBox.setBackgroundResource(this.promoVariant.otherSettings.background);

                TextView mStats = TextView.class.cast(rewardBox.findViewById(R.id.rewards_hint));
                mStats.setTextColor(iconColor);
            }

            // The always-visible part holds up to three rows, in this order: the variant's title
            // and logo, the header in bold and the footer as a value row. Missing pieces are
            // skipped.
            List<HighlightedRowItem> visible = new ArrayList<>();

            HighlightedRowAdapter mainAdapter;

            if (this.promoVariant != null) {
                visible.add(new TitleIconRowItem(this.promoVariant.otherSettings.title, this.promoVariant.otherSettings.logo));
            }

            if (rewards.header != null)
                visible.add(new PromoRowItem(rewards.header, HighlightedRowItem.HighlightType.BOLD, this.promoVariant));

            if (rewards.footer != null)
                visible.add(new PromoRowItem(rewards.footer, HighlightedRowItem.HighlightType.VALUE, this.promoVariant));

            mainAdapter = new HighlightedRowAdapter(this.getActivity(), visible);

            // Builds one row for each entry of rewards.rows; these rows go into the collapsible
            // part of the box.
            HighlightedRowAdapter detailsAdapter = this.buildRewardsAdapter(rewards);

            // A note that is not blank is shown in the disclaimer area, which also counts as
            // expandable content below.
            boolean disclamer = Formatter.isNotBlank(rewards.note);
            if (disclamer) {
                TextView.class.cast(rewardBox.findViewById(R.id.disclaimer)).setText(rewards.note);
                rewardBox.findViewById(R.id.disclaimer_container).setVisibility(View.VISIBLE);
            } else {
                rewardBox.findViewById(R.id.disclaimer_container).setVisibility(View.GONE);
            }

            // Detail rows go into the hidden list and the summary rows into the visible one.
            rewardBox.setListAdapter(R.id.hiddenList, detailsAdapter);
            rewardBox.setListAdapter(R.id.visibleList, mainAdapter);

            // The expand indicator appears only when there is something to expand: at least one
            // detail row or a disclaimer. With no rows and a blank note it stays hidden.
            boolean hasExpandable = (!detailsAdapter.isEmpty()) || disclamer;
            rewardBox.setIndicatorVisibility(hasExpandable);

            TextView mRewardsHint = TextView.class.cast(rewardBox.findViewById(R.id.rewards_hint));

            mRewardsHint.setText(rewards.title);
        }

        // page.startTime is shown as the moment of the data update. The resource string serves as
        // the format pattern, and its one argument is the date or time, formatted in 12- or
        // 24-hour style according to the device setting.
        final Date date = new Date(this.page.startTime);
        TextView dataUpdate = TextView.class.cast(base.findViewById(R.id.data_update_date));

        String dateFormat = this.getActivity().getString(R.string.data_update_date);

        dataUpdate.setText(String.format(dateFormat, Formatter.formatDateOrTime(date, DateFormat.is24HourFormat(this.getActivity()))));

        final StatsGraphDataParcelable summary = this.page.summary;

        // Without a summary the score area is hidden. bindDetails still receives the null summary
        // and leaves it out of its list.
        if (summary == null) {
            base.findViewById(R.id.score_container).setVisibility(View.GONE);
        } else {
            PieChartView chart = PieChartView.class.cast(base.findViewById(R.id.score_chart));
            chart.setForegroundColorResource(this.promoVariant.otherSettings.primaryColor);
            chart.setInnerText(summary.name);
            chart.setValue(summary.normalizedValue);

            // Tapping the chart text opens details with the summary's noValueMessage.
            chart.setClickableText(this.createDetailsClickListener(summary.name, summary.noValueMessage));
        }

        this.bindDetails(base, page.summary, page.graphs);

        // totalDistance holds page.endTime and distance holds page.elapsedTime. Both are boxed, so
        // null means the value is absent.
        final Long totalDistance = this.page.endTime;
        final Long distance = this.page.elapsedTime;

        final String drivenKilometers = this.getActivity().getString(this.titleRes);

        final ViewGroup distancesContainer = ViewGroup.class.cast(base.findViewById(R.id.distance_container));

        // The container stays only if at least one value is present; each row is added only
        // when its value is non-null.
        if (distance == null && totalDistance == null) {

            distancesContainer.setVisibility(View.GONE);

        } else {

            // The row list layout is inflated into the container at runtime and gets an adapter
            // with one or two rows.
            View.inflate(this.getActivity(), R.layout.both_distances_layout, distancesContainer);

            final List<HighlightedRowItem> items = new ArrayList<>();

            if (totalDistance != null) {
                // The first row is labelled with the titleRes string, and its value is divided by
                // 1000 before formatting, e.g. 42300 becomes 42.3.
                HighlightedRowItem drivenKms = new PromoRowItem(new SimpleRowParcelable(
                        new TextPair(drivenKilometers, Formatter.formatDistance(((double) totalDistance) / 1000.0, this.getResources(), 1.0f))),
                        this.distanceLabel ? HighlightedRowItem.HighlightType.VALUE_ONLY : HighlightedRowItem.HighlightType.VALUE, this.promoVariant);

                items.add(drivenKms);
            }

            if (distance != null) {
                // The second row uses the fixed total_distance label, bold highlighting and a null
                // promo variant, and its value is scaled the same way.
                HighlightedRowItem total = new PromoRowItem(new SimpleRowParcelable(
                        new TextPair(this.getActivity().getString(R.string.total_distance), Formatter.formatDistance(((double) distance) / 1000.0, this.getResources(), 1.0f))),
                        HighlightedRowItem.HighlightType.BOLD, null);

                items.add(total);
            }

            HighlightedRowAdapter adapter = new HighlightedRowAdapter(this.getActivity(), items);

            ListView.class.cast(distancesContainer.findViewById(R.id.distances_list)).setAdapter(adapter);

        }

        // score is a fraction. Multiplying by 100 and casting to int truncates, so 0.874 shows as
        // 87.
        final Float betterThan = this.page.score;

        if (betterThan == null) {

            base.findViewById(R.id.rank_container).setVisibility(View.GONE);

        } else {

            String betterThanText = String.format(this.getActivity().getString(R.string.better_than_percent), Integer.toString((int) (100 * betterThan)));
            TextView rank = TextView.class.cast(base.findViewById(R.id.rank_value));
            rank.setText(betterThanText);
        }

        /** UBI bonus conditions */
        final UBIConditionsParcelable conditions = this.page.conditions;
        // Holds the dismiss flag that the button below saves; it is read fresh each time the view
        // is built.
        final DefaultSettingsStore settings = new DefaultSettingsStore(this.getActivity());
        boolean closed = settings.getBoolean(RegistryKeys.UBI_CONDITIONS_CLOSED);

        // The stored flag survives only while the conditions stay met. If conditions are present
        // but unmet, the flag is cleared and saved, so the panel returns. If conditions are
        // absent, the flag is left as it was.
        if (conditions != null) {
            closed &= UBIConditionsParcelable.isMet(conditions);
            settings.putBoolean(RegistryKeys.UBI_CONDITIONS_CLOSED, closed);
        }

        // The panel is shown only when conditions exist and have not been dismissed while met.
        final boolean hide = conditions == null || closed;

        if (hide) {

            base.findViewById(R.id.conditions_container).setVisibility(View.GONE);

        } else {
            // Hide BONUS ACQUIRED or CONDITIONS header
            if (UBIConditionsParcelable.isMet(conditions)) {

                // Met conditions show the acquired header with a dismiss control and hide the
                // regular header and its divider.
                View header = base.findViewById(R.id.condition_met_header);
                header.setVisibility(View.VISIBLE);
                // Dismissing shrinks the container's height from its measured height to 0 over 250
                // ms and then sets the container GONE.
                base.findViewById(R.id.conditions_dismiss).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final View conditionsContainer = base.findViewById(R.id.conditions_container);
                        final ValueAnimator collapse = ValueAnimator.ofInt(conditionsContainer.getMeasuredHeight(), 0);
                        collapse.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                                final int val = (Integer) valueAnimator.getAnimatedValue();
                                final ViewGroup.LayoutParams layoutParams = conditionsContainer.getLayoutParams();
                                if (layoutParams != null) {
                                    layoutParams.height = val;
                                }
                                conditionsContainer.setLayoutParams(layoutParams);
                            }
                        });
                        collapse.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                hideConditions();
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                                super.onAnimationCancel(animation);
                                hideConditions();
                            }

                            // Runs on both end and cancel, so the container always ends up GONE.
                            // It then drops the listeners so the animator keeps no further
                            // references to the views.
                            private void hideConditions() {
                                conditionsContainer.setVisibility(View.GONE);
                                collapse.removeAllUpdateListeners();
                                collapse.removeAllListeners();
                            }
                        });
                        collapse.setDuration(250);
                        collapse.start();
                        // The flag is saved at click time, not when the animation ends, so it is
                        // kept even if the view goes away mid-animation.
                        new DefaultSettingsStore(UbiPeriodStatsFragment.this.getActivity()).putBoolean(RegistryKeys.UBI_CONDITIONS_CLOSED, true);
                    }
                });
                header.setBackgroundColor(
                        ContextCompat.getColor(
                                this.getContext(),
                                this.promoVariant.otherSettings.primaryColor
                        )
                );
                base.findViewById(R.id.condition_header).setVisibility(View.GONE);
                base.findViewById(R.id.conditions_divider).setVisibility(View.GONE);
            } else {
                // Hide  BONUS ACQUIRED header
                View header = base.findViewById(R.id.condition_header);
                // Unmet conditions show only the regular conditions header.
                base.findViewById(R.id.condition_met_header).setVisibility(View.GONE);
                header.setVisibility(View.VISIBLE);
            }

            TextView mCondition = TextView.class.cast(base.findViewById(R.id.condition_days));
            // The template receives the required day count and the daily distance divided by 1000.
            mCondition.setText(Formatter.fromHtml(String.format(
                    getResources().getString(
                            R.string.days_condition_template),
                    conditions.daysRequired,
                    conditions.dailyDistance / 1000
            )));
            TextView mConditionLeftDays = TextView.class.cast(base.findViewById(R.id.condition_days_hint));

            // The days-left hint is hidden once the completed days reach the requirement.
            // Otherwise, e.g. with 10 required and 7 done, daysLeft is 3, and it both picks the
            // plural form and fills it.
            if (conditions.daysRequired <= conditions.daysCompleted) {
                mConditionLeftDays.setVisibility(View.GONE);
            } else {
                int daysLeft = conditions.daysRequired - conditions.daysCompleted;
                mConditionLeftDays.setText(Formatter.fromHtml(
                        getResources().getQuantityString(
                                R.plurals.numbers_of_days_left,
                                daysLeft,
                                daysLeft
                        )
                ));
            }

            // The ring shows completed days out of required days, both as raw day counts.
            CircularProgressView mCircular = CircularProgressView.class.cast(base.findViewById(R.id.circular_condition));
            mCircular.setMaxValue(conditions.daysRequired);
            mCircular.setProgress(conditions.daysCompleted);
            mCircular.setProgressColor(this.promoVariant.otherSettings.primaryColor);

            LinearProgressView mLinear = LinearProgressView.class.cast(base.findViewById(R.id.linear_condition));
            // The bar works in whole thousands, and the integer divisions truncate. So 150500
            // required and 99900 done give a maximum of 150 and a progress of 99.
            mLinear.setMaxValue((int)(conditions.distanceRequired / 1000));
            mLinear.setProgress((int) (conditions.distanceCompleted / 1000));
            mLinear.setProgressColor(this.promoVariant.otherSettings.primaryColor);

            // Goes negative when more than the required distance has been completed.
            long leftDistance = conditions.distanceRequired - conditions.distanceCompleted;

            TextView mLeftDistance = TextView.class.cast(base.findViewById(R.id.condition_distance));
            mLeftDistance.setText(Formatter.fromHtml(String.format(
                    getString(R.string.condition_distance_template), conditions.distanceRequired / 1000
            )));

            TextView mLeftDistanceHint = TextView.class.cast(base.findViewById(R.id.condition_distance_hint));

            // The remaining-distance hint shows only when at least 1000 remains. With 800 left the
            // quotient is 0, and a negative remainder is not positive either, so both cases hide
            // it.
            if (leftDistance / 1000 > 0) {
                mLeftDistanceHint.setText(Formatter.fromHtml(String.format(
                        getString(R.string.distance_left), leftDistance / 1000
                )));
            } else {
                mLeftDistanceHint.setVisibility(View.GONE);
            }
        }

        return base;
    }

    /**
     * Fills the fixed chart slots chart1 to chart3 from the graphs, in order. It also builds a
     * list of name and description pairs: the summary first when present, then each graph. With no
     * graphs the whole details area is hidden.
     */
    private void bindDetails(final View base, final StatsGraphDataParcelable summary, StatsGraphsParcelable graphs) {
        if (graphs.count() == 0) {
            base.findViewById(R.id.main_details_container).setVisibility(View.GONE);
        } else {
            final LinearLayout detailsContainer = LinearLayout.class.cast(base.findViewById(R.id.details_container));
            // The weight sum equals the number of charts, and unused slots are removed below, so
            // the remaining charts share the row. With two graphs the sum is 2 and chart3 is
            // removed.
            detailsContainer.setWeightSum(graphs.count());

            final int[] detailsViews = new int[]{R.id.chart1, R.id.chart2, R.id.chart3};
            final List<TextPair> details = new ArrayList<>();
            if (summary != null) {
                details.add(new TextPair(summary.name, summary.description));
            }
            for (int i = 0; i < graphs.count(); i++) {
                PieChartView chart = PieChartView.class.cast(base.findViewById(detailsViews[i]));

                StatsGraphDataParcelable data = graphs.getGraph(i);
                chart.setOuterText(data.name);
                chart.setForegroundColorResource(this.promoVariant.otherSettings.secondaryColor);
                chart.setValue(data.normalizedValue);

                // Each chart's text opens details with that graph's noValueMessage, while the list
                // shows its description.
                chart.setClickableText(this.createDetailsClickListener(data.name, data.noValueMessage));
                details.add(new TextPair(data.name, data.description));
            }

            for (int i = graphs.count(); i < 3; i++) {
                detailsContainer.removeView(base.findViewById(detailsViews[i]));
            }

            StatsDetailsAdapter detailsAdapter = new StatsDetailsAdapter(this.getActivity(), details);
            ListView.class.cast(base.findViewById(R.id.details_list)).setAdapter(detailsAdapter);

        }
    }

    /**
     * Builds one PromoRowItem per rewards row. An empty rows list gives an empty adapter, which on
     * its own does not turn on the expand indicator.
     */
    private HighlightedRowAdapter buildRewardsAdapter(RewardsTableParcelable rewards) {
        final List<HighlightedRowItem> items = new ArrayList<>();
        for (SimpleRowParcelable row : rewards.rows) {
            items.add(new PromoRowItem(row));
        }
        return new HighlightedRowAdapter(this.getActivity(), items);
    }

    /**
     * Rows are display only: isEnabled returns false for every position. getView reuses a recycled
     * row or inflates simple_row_layout, then fills its title and summary texts from the pair.
     */
    private final class StatsDetailsAdapter extends ArrayAdapter<TextPair> {

        public StatsDetailsAdapter(Context context, List<TextPair> list) {
            super(context, R.layout.simple_listview_row_layout, list);
        }

        public boolean isEnabled(int position) {
            return false;
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View base, @NonNull ViewGroup parent) {

            if (base == null) {
                base = View.inflate(this.getContext(), R.layout.simple_row_layout, null);
            }

            TextPair details = super.getItem(position);

            final TextView mainText = TextView.class.cast(base.findViewById(com.facebook.R.id.title));
            mainText.setText(details.mainText);

            TextView additionalText = TextView.class.cast(base.findViewById(R.id.summary));
            additionalText.setText(details.additionalText);

            return base;
        }
    }
}

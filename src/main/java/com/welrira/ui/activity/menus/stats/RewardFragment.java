/*
 * Builds the reward page from the UBIGetRewardPageParcelable in its arguments: a collapsible
 * reward box and a main message with a fixed image. The box always shows its header rows in the
 * visible list and puts the table rows in the hidden list. It is styled by the promo variant that
 * StatsFragment reads from the same arguments.
 */
package com.welrira.ui.activity.menus.stats;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrira.Orange.R;
import com.welrira.utils.Formatter;
import com.welrira.utils.HighlightedRowItem;
import com.welrira.utils.PromoRowItem;
import com.welrira.utils.TitleIconRowItem;
import com.welrira.view.ExpandableLayout;
import com.welrira.view.HighlightedRowAdapter;

import java.util.ArrayList;
import java.util.List;

public final class RewardFragment extends StatsFragment {

    private UBIGetRewardPageParcelable rewardPage;

    /**
     * The arguments must hold both "arg.ubi.page" and the "arg.variant" key that
     * StatsFragment.onCreate reads.
     */
    public static RewardFragment newInstance(Bundle args) {
        RewardFragment rewardFragment = new RewardFragment();
        rewardFragment.setArguments(args);
        return rewardFragment;
    }

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once here; onCreateView depends on it being non-null.
        this.rewardPage = this.getArguments().getParcelable("arg.ubi.page");
    }

    @Nullable
    @Override
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so the XML root's layout params are not resolved against the
        // container.
        View rootView = inflater.inflate(R.layout.get_reward_fragment, null);

        RewardsTableParcelable rewardTable = this.rewardPage.rewardsTable;
        ExpandableLayout layout = rootView.findViewById(R.id.reward_box);
        // With no rewards table the whole reward box is hidden; the main message below is still
        // filled in.
        if (rewardTable == null) {
            layout.setVisibility(View.GONE);
        } else {
            // The variant's text color and background are applied only when a variant was found.
            if (this.promoVariant != null) {
                int textColor = ContextCompat.getColor(this.getContext(), this.promoVariant.otherSettings.primaryColor);
                layout.setBackgroundResource(this.promoVariant.otherSettings.background);
                ((TextView) layout.findViewById(R.id.rewards_hint)).setTextColor(textColor);
            }

            List<HighlightedRowItem> headerRows = new ArrayList<>();
            // The visible list holds, in this order, the variant title row, the bold header and
            // the value-styled footer, each added only when it is present.
            if (this.promoVariant != null) {
                headerRows.add(new TitleIconRowItem(this.promoVariant.otherSettings.title, this.promoVariant.otherSettings.logo));
            }
            if (rewardTable.header != null) {
                headerRows.add(new PromoRowItem(rewardTable.header, HighlightedRowItem.HighlightType.BOLD, this.promoVariant));
            }
            if (rewardTable.footer != null) {
                headerRows.add(new PromoRowItem(rewardTable.footer, HighlightedRowItem.HighlightType.VALUE, this.promoVariant));
            }

            HighlightedRowAdapter adapterHeader = new HighlightedRowAdapter(this.getActivity(), headerRows);
            HighlightedRowAdapter adapterRows = this.createRewardRows(rewardTable);

            boolean hasNote = Formatter.isNotBlank(rewardTable.note);
            if (hasNote) {
                TextView disclaimer = layout.findViewById(R.id.disclaimer);
                disclaimer.setText(rewardTable.note);
                layout.findViewById(R.id.disclaimer_container).setVisibility(View.VISIBLE);
            } else {
                layout.findViewById(R.id.disclaimer_container).setVisibility(View.GONE);
            }

            layout.setListAdapter(R.id.hiddenList, adapterRows);
            layout.setListAdapter(R.id.visibleList, adapterHeader);
            // The expand indicator shows only when there is something to expand: at least one
            // hidden row or a note. Example: zero rows and a blank note hide it.
            layout.setIndicatorVisibility(!adapterRows.isEmpty() || hasNote);
            ((TextView) layout.findViewById(R.id.rewards_hint)).setText(rewardTable.title);
            // An empty title hides the hint view instead of showing an empty line.
            layout.findViewById(R.id.rewards_hint).setVisibility(Formatter.isEmpty(rewardTable.title) ? View.GONE : View.VISIBLE);
        }

        // Runs whether or not a table exists; page.note is rendered as HTML.
        UBIGetRewardPageParcelable page = this.rewardPage;
        ((TextView) rootView.findViewById(R.id.get_reward_main_message)).setText(Formatter.fromHtml(page.note));
        ((ImageView) rootView.findViewById(R.id.get_reward_image)).setImageResource(R.drawable.link_pig);
        return rootView;
    }

    /**
     * Wraps each table row in a PromoRowItem and keeps the table's order; rewardTable.rows must
     * not be null, or the for-each loop throws NullPointerException.
     */
    private HighlightedRowAdapter createRewardRows(RewardsTableParcelable rewardTable) {
        List<HighlightedRowItem> rows = new ArrayList<>();
        for (SimpleRowParcelable rowItem : rewardTable.rows) {
            rows.add(new PromoRowItem(rowItem));
        }

        return new HighlightedRowAdapter(this.getActivity(), rows);
    }

}

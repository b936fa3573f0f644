/*
 * Shows one ranking item in the "user beyond limit" row of a pager page, or hides that row when no
 * item is set. RankingPagerFragment assigns ranking and calls applySelection only while the page
 * is resumed. onResume applies it again, so a value set before the view exists appears once the
 * page resumes.
 */
package com.welrira.ui.activity.menus.stats;

import android.os.Bundle;
import android.view.View;

import com.welrira.Orange.R;
import com.welrira.ui.activity.menus.fragments.PageFragment;
import com.welrira.ui.utils.listitems.ListItem;
import com.welrira.view.ListViewAdapter;

public class RankingFragment extends PageFragment {
    ListItem ranking;

    @Override
    protected final int getLayoutResId() {
        return R.layout.ranking_listview;
    }

    @Override
    public void onResume() {
        super.onResume();
        applySelection();
    }

    /**
     * Needs the page's view to exist, because getView() is null before onCreateView and would
     * throw here.
     */
    final void applySelection() {
        View beyondLimit = this.getView().findViewById(R.id.user_beyond_limit);
        if (this.ranking != null) {
            beyondLimit.setVisibility(View.VISIBLE);
            ListViewAdapter.bindView(beyondLimit, this.ranking);
        } else {
            beyondLimit.setVisibility(View.GONE);
        }

    }

    public static RankingFragment newInstance(int index) {
        RankingFragment fragment = new RankingFragment();
        Bundle arguments = putPageIndex(new Bundle(), index);
        fragment.setArguments(arguments);
        return fragment;
    }
}

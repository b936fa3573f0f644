/*
 * Ranking pager built on StatsRankingFragment. It creates RankingFragment pages by index and binds
 * each page by copying the holder's ranking into it. bindPage casts to RankingFragment and
 * RankingListItem, so any other page or holder type throws ClassCastException. A page that is not
 * resumed keeps the value until its own onResume applies it. The lifecycle overrides only delegate
 * to the superclass.
 */
package com.welrira.ui.activity.menus.stats;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welrira.net.protocol.objects.IdentifierList;
import com.welrira.ui.activity.menus.fragments.PageFragment;

public final class RankingPagerFragment extends StatsRankingFragment {
    @Override
    protected final PageFragment createPage(int index) {
        return RankingFragment.newInstance(index);
    }

    @Override
    protected final void bindPage(PageFragment page, ListAdapterHolder holder) {
        RankingFragment fragment = (RankingFragment)page;
        fragment.ranking = ((RankingListItem)holder).ranking;
        if (fragment.isResumed()) {
            fragment.applySelection();
        }

    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    public RankingPagerFragment() {
        // Passes the page class to the superclass.
        super(RankingFragment.class);
    }

    public static RankingPagerFragment newInstance(IdentifierList ranking) {
        // The identifier list is packed into the bundle by the inherited newArguments.
        Bundle arguments = newArguments(ranking);
        RankingPagerFragment fragment = new RankingPagerFragment();
        fragment.setArguments(arguments);
        return fragment;
    }
}

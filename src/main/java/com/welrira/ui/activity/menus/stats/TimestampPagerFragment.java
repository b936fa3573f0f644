/*
 * Timestamp pager built on StatsRankingFragment. It creates TimestampFragment pages and copies the
 * holder's timestamp into each page, applying it at once if the page is resumed or else on that
 * page's resume. bindPage casts to TimestampFragment and TimestampListItem, so any other type
 * throws ClassCastException. newInstance adds an extra string argument only when that string
 * passes Formatter.isNotBlank. The lifecycle overrides only delegate to the superclass.
 */
package com.welrira.ui.activity.menus.stats;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welrira.net.protocol.objects.IdentifierList;
import com.welrira.ui.activity.menus.fragments.PageFragment;
import com.welrira.utils.Formatter;

public final class TimestampPagerFragment extends StatsRankingFragment {
    @Override
    protected final PageFragment createPage(int index) {
        return TimestampFragment.newInstance(index);
    }

    @Override
    protected final void bindPage(PageFragment page, ListAdapterHolder holder) {
        TimestampFragment fragment = (TimestampFragment)page;
        fragment.timestamp = ((TimestampListItem)holder).timestamp;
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

    public TimestampPagerFragment() {
        // Passes the page class to the superclass.
        super(TimestampFragment.class);
    }

    public static TimestampPagerFragment newInstance(IdentifierList ranking, String additionalArgument) {
        Bundle arguments = newArguments(ranking);
        // A string that fails the check is never stored, so readers find the key absent rather
        // than holding that value.
        if (Formatter.isNotBlank(additionalArgument))
            arguments.putString("additional.argument.extra", additionalArgument);

        TimestampPagerFragment fragment = new TimestampPagerFragment();
        fragment.setArguments(arguments);
        return fragment;
    }
}

/*
 * Pager adapter that builds all its tutorial pages up front. Each layout id is inflated into its
 * own tutorials_page wrapper and stored in the inherited page list, and binding a position returns
 * the page unchanged.
 */
package com.welrira.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welrira.Orange.R;

public final class TutorialPagerAdapter extends PagerAdapterBase {
    private final int[] layoutIds;

    public TutorialPagerAdapter(Context context, ViewGroup pagerContainer, final View.OnClickListener clickListener, int[] layoutIds) {
        super(context, pagerContainer, clickListener);
        this.layoutIds = layoutIds;
        // layoutIds is assigned before this call because populatePages reads it. howMany is its
        // length, so one page is built per id.
        populatePages(layoutIds.length);
    }

    @Override
    public final View bindElement(int position, View viewSlot) {
        return viewSlot;
    }

    @Override
    protected final void populatePages(int howMany) {
        final LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        for (int i = 0; i < howMany; ++i) {
            final ViewGroup page = (ViewGroup) layoutInflater.inflate(R.layout.tutorials_page, null, false);
            // Inflated against the page so that its layout params apply, but not attached; it is
            // added explicitly below.
            final View content = layoutInflater.inflate(this.layoutIds[i], page, false);

            page.setVisibility(View.VISIBLE);
            content.setVisibility(View.VISIBLE);

            page.addView(content);

            this.pageViews.add(page);
        }
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        final View page = (View) super.instantiateItem(container, position);
        return page;
    }
}

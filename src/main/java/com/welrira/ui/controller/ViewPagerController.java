/*
 * Base for pagers whose pages are rebuilt on demand. refresh starts a new list, lets the subclass
 * fill it through addItem from buildItems, then hands it to the fragment adapter and reattaches
 * the adapter. Page selection is forwarded to handlePageSelected, and scroll callbacks are
 * ignored.
 */
package com.welrira.ui.controller;

import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;

import com.welrira.view.DynamicViewPager;

import java.util.ArrayList;

public abstract class ViewPagerController<T> {

    final DynamicViewPager viewPager;
    private final FragmentListPagerAdapter pagerAdapter;
    private ArrayList<T> items;

    public ViewPagerController(FragmentManager fm, DynamicViewPager viewPager) {
        this.viewPager = viewPager;
        this.pagerAdapter = new FragmentListPagerAdapter(fm);
        this.viewPager.setAdapter(pagerAdapter);
        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public final void onPageSelected(int position) {
                handlePageSelected(position);
            }

            @Override
            public void onPageScrolled(int i, float offset, int offsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    protected abstract void handlePageSelected(int position);

    public final void refresh() {
        items = new ArrayList<T>();
        buildItems();
        // Old fragments are removed from the manager before the new list becomes the adapter's
        // list.
        pagerAdapter.replaceFragments(items);
        pagerAdapter.notifyDataSetChanged();
        viewPager.setAdapter(this.pagerAdapter);
    }

    protected abstract void buildItems();

    /**
     * Adds to the list created by the latest refresh; before the first refresh that list is null.
     */
    protected final void addItem(T item) {
        items.add(item);
    }
}

/*
 * Supplies one page fragment per PointListItem to a ViewPager and chooses the fragment class from
 * the item type. instantiateItem and destroyItem keep pageFragments, keyed by position, in step
 * with the pages that currently exist. getPageFragment returns a page only once its view has been
 * created.
 */
package com.welrira.ui.activity.map.fragments.point;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.welrira.ui.activity.map.MapSearchContext;
import com.welrira.ui.utils.PointListItem;

import java.util.List;

public final class PointPagerAdapter extends FragmentStatePagerAdapter {
    private final List<PointListItem> pointItems;
    public final SparseArray<BasePointFragment> pageFragments;
    public boolean invalidated;

    private final MapSearchContext searchContext;
    private final int layoutFlags;
    private final int displayMode;

    public PointPagerAdapter(FragmentManager fm, List<PointListItem> pointItems, MapSearchContext searchContext, int layoutFlags, int displayMode) {
        super(fm);
        this.pointItems = pointItems;
        this.pageFragments = new SparseArray<>();
        this.searchContext = searchContext;
        this.layoutFlags = layoutFlags;
        this.displayMode = displayMode;
    }

    @Override
    public final int getCount() {
        return pointItems.size();
    }

    @Override
    public final Fragment getItem(int position) {
        final PointListItem item = pointItems.get(position);
        final BasePointFragment fragment;
        // Every item type other than PUBLIC_TRANSPORT gets the default page. Only that default
        // page receives the search context, layout flags and display mode.
        switch (item.itemType) {
            default:
                fragment = DefaultPointListItemPageFragment.newInstance(searchContext, item.location, position, item.badge, layoutFlags, displayMode);
                break;
            case PUBLIC_TRANSPORT:
                fragment = PublicTransportPointFragment.newInstance(item, position);
                break;
        }
        return fragment;
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        final Object object = super.instantiateItem(container, position);
        // The object may be a fragment restored by FragmentStatePagerAdapter rather than a new one
        // from getItem. The cast assumes every page is a BasePointFragment.
        pageFragments.put(position, (BasePointFragment) object);
        return object;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        // Removed before the superclass tears the fragment down, so getPageFragment stops
        // returning it straight away.
        pageFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    @Nullable
    public final BasePointFragment getPageFragment(int position) {
        final BasePointFragment fragment = pageFragments.get(position);
        // A page whose view has not been created yet, or has already been destroyed, is reported
        // as null, so callers only get pages whose views exist.
        return fragment == null || fragment.getView() == null ? null : fragment;
    }
}

/*
 * Pager adapter backed by a swappable list of fragments; getItem and getCount read whichever list
 * replaceFragments installed last.
 */
package com.welrira.ui.controller;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public final class FragmentListPagerAdapter<T extends Fragment> extends FragmentPagerAdapter {

    private ArrayList<T> fragments;
    private FragmentManager fragmentManager;

    public FragmentListPagerAdapter(FragmentManager fm) {
        super(fm);
        this.fragmentManager = fm;
        this.fragments = new ArrayList<T>();
    }

    @Override
    public final Fragment getItem(int position) {
        return fragments.get(position);
    }

    public final void replaceFragments(ArrayList<T> frag) {
        if (frag != null) {
            // FragmentPagerAdapter reuses fragments it finds in the manager, so each fragment the
            // manager holds is removed first, skipping null entries, which lets getItem supply the
            // new list.
            List<Fragment> childFrags = fragmentManager.getFragments();
            if (childFrags != null) for (Fragment f: childFrags) {
                if (f != null) {
                    fragmentManager.beginTransaction().remove(f).commitAllowingStateLoss();
                }
            }
        }
        // Runs the queued removals synchronously, before the list is swapped.
        fragmentManager.executePendingTransactions();
        this.fragments = frag;
    }

    @Override
    public final int getCount() {
        return fragments.size();
    }
}

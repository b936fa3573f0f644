/*
 * Holds one pending list selection and applies it once the fragment is resumed; -1 means that no
 * selection is pending.
 */
package com.welrira.ui.activity.menus.fragments;

import android.os.Bundle;

/**
 * Styled list page that knows its page index and applies a pending selection once resumed.
 */
public class PageFragment extends StyledListFragment {

    /**
     * Holds the pending selection position, not the page number; getPageIndex reads the page
     * number from the arguments instead.
     */
    private int pageIndex;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPendingSelection(-1);
    }

    @Override
    public void onResume() {
        super.onResume();
        applySelection();
    }

    public final void setPendingSelection(int pageIndex) {
        this.pageIndex = pageIndex;
        // Before resume, the value only waits here until onResume applies it.
        if (isResumed()) {
            applySelection();
        }
    }

    private void applySelection() {
        if (pageIndex != -1) {
            setSelection(pageIndex);
            // Clearing to -1 makes the nested applySelection call return without selecting again.
            setPendingSelection(-1);
        }
    }

    public final int getPageIndex() {
        return getArguments().getInt("param.page_index");
    }

    protected static Bundle putPageIndex(Bundle args, int index) {
        args.putInt("param.page_index", index);
        return args;
    }

    public static PageFragment newInstance(int pageIndex) {
        final PageFragment fragment = new PageFragment();
        fragment.setArguments(putPageIndex(new Bundle(), pageIndex));
        return fragment;
    }
}

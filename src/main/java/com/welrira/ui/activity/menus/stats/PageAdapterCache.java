/*
 * Keeps one adapter per page alongside the page data, in a list that is sized to the page count at
 * creation and filled with nulls. setPage stores a page and builds its adapter in one step.
 * fillMissing builds adapters for pages already present in the data that still have none.
 */
package com.welrira.ui.activity.menus.stats;

import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class PageAdapterCache<P extends Parcelable, A extends ListAdapterHolder> {
    final AbstractPageData<P> pageData;
    final List<A> adapters;

    private PageAdapterCache(AbstractPageData<P> pageData) {
        this.pageData = pageData;
        this.adapters = new ArrayList<>(Collections.<A>nCopies(pageData.pageList.size(), null));
    }

    static <P extends Parcelable, A extends ListAdapterHolder> PageAdapterCache<P, A> create(AbstractPageData<P> pageData) {
        return new PageAdapterCache<>(pageData);
    }

    final boolean hasPage(int pageIndex) {
        return this.pageData.getItem(pageIndex) != null;
    }

    private int pageCount() {
        return this.pageData.pageList.size();
    }

    final void setPage(int index, P page, PageAdapterCache.AdapterFactory<P, A> factory) {
        // An out-of-range index throws before anything is stored, e.g. index 5 with 3 pages
        // reports "index = 5; size = 3".
        if (index < 0 || this.pageCount() <= index) {
            throw new IndexOutOfBoundsException(String.format("index = %s; size = %s", index, this.pageCount()));
        }

        this.pageData.setItem(index, page);
        // Any adapter already in this slot is replaced by the new one.
        this.adapters.set(index, factory.createAdapter(index, page));
    }

    final void fillMissing(AdapterFactory<P, A> factory) {
        int pageCount = pageCount();

        for (int i = 0; i < pageCount; i++) {
            P page = this.pageData.getItem(i);

            // Existing adapters are kept; only loaded pages whose slot is still null get one.
            if (page != null && this.adapters.get(i) == null) {
                this.adapters.set(i, factory.createAdapter(i, page));
            }
        }
    }

    interface AdapterFactory<P extends Parcelable, A extends ListAdapterHolder> {
        A createAdapter(int page, P payload);
    }

}

/*
 * Base for menu pagers whose pages are all built up front. A subclass calls populatePages with its
 * element count, which lays the elements out in pages of rows and columns and asks bindElement to
 * fill each one. The pager then only attaches and detaches those prebuilt views. instantiateItem
 * also keeps a row of page dots in step in the separate dots container.
 */
package com.welrira.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welrira.Orange.R;

import java.util.ArrayList;
import java.util.List;

public abstract class PagerAdapterBase extends PagerAdapter {
    protected final View.OnClickListener clickListener;
    protected final ViewGroup container;
    protected final List<View> pageViews;
    protected final Context context;
    private final int buttonsPerPage;
    private final int buttonsPerLine;
    /**
     * Rows per page: 8 buttons per page over 4 per line gives 2.
     */
    private final int pageCount;

    public PagerAdapterBase(Context context,
                            ViewGroup dotsContainer,
                            View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        this.container = dotsContainer;
        pageViews = new ArrayList<>();
        this.context = context;
        buttonsPerPage = this.context.getResources().getInteger(R.integer.mapMenuButtonsPerPage);
        buttonsPerLine = this.context.getResources().getInteger(R.integer.mapMenuButtonsPerLine);
        pageCount = buttonsPerPage / buttonsPerLine;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View pageView = this.pageViews.get(position);

        // Dots are added only up to this position, so a page that is instantiated again after
        // being destroyed adds no further dot to the dots container.
        while (this.container.getChildCount() <= position) {
            // Only the first dot ever added is drawn checked; the rest start unchecked.
            View imageView = (ImageView) View.inflate(container.getContext(), R.layout.image_view_with_margin, null);
            ((ImageView) imageView).setImageResource(
                    this.container.getChildCount() == 0 ? R.drawable.switcher_checked : R.drawable.switcher_unchecked);
            this.container.addView(imageView);
        }
        ((ViewPager) container).addView(pageView);
        return pageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page view is its own key object, so an identity check is enough.
        return view == object;
    }

    @Override
    public int getCount() {
        // This is zero until populatePages has run, so populatePages has to be called before the
        // pager reads the count.
        return pageViews.size();
    }


    protected void populatePages(int elementsCount) {
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Rounds up so a partial page still gets its own page: 10 elements at 8 per page gives 2
        // pages.
        int pagesCount = (int) Math.ceil((float) elementsCount / (float) buttonsPerPage);

        for (int page = 0; page < pagesCount; page++) {
            ViewGroup pageView = (ViewGroup) inflater.inflate(R.layout.map_menu_page, null, false);

            for (int row = 0; row < pageCount; row++) {
                ViewGroup rowView = (ViewGroup) inflater.inflate(R.layout.map_menu_page_container, pageView, false);
                pageView.addView(rowView);

                for (int column = 0; column < buttonsPerLine; column++) {
                    // Row-major index across pages: page 1, row 0, column 1 with 8 per page and 4
                    // per line gives 9. Indexes at or past elementsCount leave that slot empty.
                    int currentItem = page * buttonsPerPage + row * buttonsPerLine + column;
                    if (currentItem < elementsCount) {
                        View elementView = inflater.inflate(R.layout.map_menu_element, rowView, false);

                        elementView = bindElement(currentItem, elementView);
                        rowView.addView(elementView);
                    }
                }
            }
            pageViews.add(pageView);
        }
    }

    public abstract View bindElement(int position, View elementView);

}

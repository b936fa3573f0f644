/*
 * Shows one list page per ranking from the IdentifierList passed in its arguments, inside a
 * ViewPager with a row of radio buttons that both follows and drives the pager. Subclasses make
 * page fragments in createPage and fill them in bindPage, while the list adapters arrive
 * separately through setPages as holders indexed by page. applyAdapter joins the two: it runs when
 * the pager creates a page and, through refreshPages, on resume or when setPages is called while
 * resumed. The shared listPositions array carries each page's scroll position across saved state
 * so it can be restored when an adapter is installed.
 */
package com.welrira.ui.activity.menus.stats;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.welrira.Orange.R;
import com.welrira.net.protocol.objects.Identifier;
import com.welrira.net.protocol.objects.IdentifierList;
import com.welrira.ui.activity.menus.fragments.PageFragment;
import com.welrira.utils.DataChunkParcelable;
import com.welrira.utils.Formatter;
import com.welrira.view.NaviRadioGroup;
import com.welrira.view.RankingRadioButton;

import java.util.Arrays;
import java.util.List;

/**
 * T holds a page's adapter and default position; F is the page fragment type, and pageClass, its
 * class, is used to pick this fragment's pages out of all child fragments before casting them.
 */
abstract class StatsRankingFragment<T extends ListAdapterHolder, F extends PageFragment> extends Fragment {
    private IdentifierList rankings;
    private List<T> pages;
    private final Class<F> pageClass;
    private int[] listPositions;
    private String additionalText;

    /**
     * Only the rankings are packed here, under "param.pages"; the optional
     * "additional.argument.extra" text that onCreate also reads has to be added to the same bundle
     * by the caller.
     */
    static Bundle newArguments(IdentifierList rankings) {
        Bundle arguments = new Bundle();

        DataChunkParcelable parcelable = DataChunkParcelable.fromBuilder(rankings);
        arguments.putParcelable("param.pages", parcelable);

        return arguments;
    }

    protected StatsRankingFragment(Class<F> pageClass) {
        this.pageClass = pageClass;
    }

    protected abstract F createPage(int index);

    protected abstract void bindPage(F fragment, T adapterHolder);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        rankings = IdentifierList.fromStorage(DataChunkParcelable.readFromBundle(this.getArguments(), "param.pages"));

        String additionText = getArguments().getString("additional.argument.extra");
        // Missing or blank text becomes null, which onCreateView turns into a hidden text view.
        additionalText = Formatter.isNotBlank(additionText) ? additionText : null;

        // -1 marks a page without a saved list position
        listPositions = new int[rankings.size()];
        Arrays.fill(listPositions, -1);
        if (savedInstanceState != null) {
            // A restored array replaces the -1 filled one, so pages keep the positions recorded
            // when state was saved.
            listPositions = savedInstanceState.getIntArray("state.list_positions");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        List<Fragment> fragments = this.getChildFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (this.pageClass.isInstance(fragment)) {
                    F pageFragment = this.pageClass.cast(fragment);
                    // Pages without a view have no list to read, so their earlier entry, possibly
                    // still -1, is saved unchanged.
                    if (pageFragment.getView() != null) {
                        listPositions[pageFragment.getPageIndex()] = pageFragment.getListView().getFirstVisiblePosition();
                    }
                }
            }
        }
        outState.putIntArray("state.list_positions", listPositions);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.stats_ranking_layout, container, false);
        final NaviRadioGroup radioGroup = (NaviRadioGroup) v.findViewById(R.id.ranking_type);
        final ViewPager pager = (ViewPager) v.findViewById(R.id.pager);
        final TextView additionalStringTextView = (TextView) v.findViewById(R.id.additionlString);

        // getItem is called only for pages the child fragment manager does not already hold;
        // calling applyAdapter there gives a newly made page its adapter at once if setPages has
        // already run.
        FragmentPagerAdapter adapter = new FragmentPagerAdapter(this.getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                F page = StatsRankingFragment.this.createPage(position);
                StatsRankingFragment.this.applyAdapter(page);
                return page;
            }

            @Override
            public int getCount() {
                return StatsRankingFragment.this.rankings.size();
            }
        };
        pager.setAdapter(adapter);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                radioGroup.selectChild(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        radioGroup.removeAllViews();

        final View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                radioGroup.selectChild(v.getId());
            }
        };
        // button ids are the page indices
        int id = 0;
        for (Identifier rankingInfo : this.rankings) {
            String buttonCaption = rankingInfo.name;
            RankingRadioButton button = new RankingRadioButton(radioGroup.context, radioGroup.getOrientation());
            button.setText(buttonCaption);
            radioGroup.addView(button);
            button.setId(id);
            button.setOnClickListener(onClickListener);
            ++id;
        }

        switch (radioGroup.getOrientation()) {
            case LinearLayout.HORIZONTAL:
                for (int i = 0; i < radioGroup.getChildCount(); ++i) {
                    final View child = radioGroup.getChildAt(i);
                    // In a horizontal row padding goes only between buttons: with three buttons
                    // the left/right padding is 0/pad, pad/pad and pad/0.
                    child.setPadding(i != 0 ? radioGroup.padding : 0, child.getPaddingTop(), i != radioGroup.getChildCount() - 1 ? radioGroup.padding : 0, child.getPaddingBottom());
                }
                break;
        }

        // The first button is selected before the checked-change listener is attached, so this
        // selection does not reach the pager through that listener.
        radioGroup.selectChild(0);
        // Together with onPageSelected above this keeps buttons and pager in step: a swipe selects
        // the button, a button change moves the pager.
        radioGroup.setOnCheckedChangeListener(new NaviRadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(int childId) {
                pager.setCurrentItem(childId);
            }
        });

        if (this.rankings.size() == 1) {
            radioGroup.setVisibility(View.GONE);
        }

        if (additionalText != null) {
            additionalStringTextView.setText(this.additionalText);
        } else {
            additionalStringTextView.setVisibility(View.GONE);
        }

        return v;
    }

    /**
     * The list must have an entry for every page index, since applyAdapter calls get(pageIndex); a
     * null entry leaves that page untouched. When not resumed, onResume applies the list later.
     */
    public final void setPages(List<T> pages) {
        this.pages = pages;
        if (this.isResumed()) {
            this.refreshPages();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        this.refreshPages();
    }

    /**
     * Re-applies the current holders to every existing page fragment; pages not created yet get
     * theirs in getItem instead.
     */
    private void refreshPages() {
        List<Fragment> fragments = this.getChildFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (this.pageClass.isInstance(fragment)) {
                    this.applyAdapter(this.pageClass.cast(fragment));
                }
            }
        }
    }

    private void applyAdapter(F fragment) {
        int pageIndex = fragment.getPageIndex();
        T holder = this.pages != null ? this.pages.get(pageIndex) : null;
        if (holder != null) {
            ListAdapter adapter = holder.adapter;
            ListAdapter curAdapter = fragment.getListAdapter();
            // An adapter that is already installed is skipped, so repeated refreshes do not reset
            // a page's scroll position.
            if (curAdapter != adapter) {
                // a saved position is used once, then the current or the holder's position
                int savedPosition = listPositions[pageIndex];
                listPositions[pageIndex] = -1;
                int position;
                if (savedPosition != -1)
                    position = savedPosition;
                else if (curAdapter != null && fragment.isResumed()) {
                    position = fragment.getListView().getFirstVisiblePosition();
                } else {
                    position = holder.position;
                }
                fragment.setListAdapter(adapter);
                // The position is clamped to the last row: with 10 rows and a saved position of
                // 15, selection 9 is pending; an empty adapter gives -1.
                fragment.setPendingSelection(Math.min(position, adapter.getCount() - 1));
                this.bindPage(fragment, holder);
            }
        }
    }
}

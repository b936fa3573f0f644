/*
 * Shows stats pages in a ViewPager with a row of tabs, fetching the data with a UBIStatsJob once
 * the context service is bound. The response becomes a UBIStatsDataParcelable in statsData, which
 * is kept in saved state so a recreated screen shows it without a new request; showStats turns it
 * into the pager adapter and the tabs. statsJob is non-null while a request is pending and is
 * cleared by the job callbacks and by onPause, and pageIndex follows the selected page so it can
 * be restored. The pager and statsData fields are read by TabClickListener and
 * RegulationsRunnable.
 */
package com.welrira.ui.activity.menus.stats;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrira.Orange.R;
import com.welrira.configuration.PromoVariant;
import com.welrira.exceptions.JobException;
import com.welrira.jobs.CancelableJob;
import com.welrira.jobs.UBIStatsJob;
import com.welrira.net.protocol.errors.UBIStatsResponse;
import com.welrira.services.context.ContextService;
import com.welrira.ui.activity.core.BaseActivity;
import com.welrira.ui.activity.dialogs.MessageDialog;
import com.welrira.ui.utils.jobdialogs.JobClient;
import com.welrira.ui.utils.jobdialogs.JobExecutor;
import com.welrira.ui.utils.jobdialogs.JobListener;
import com.welrira.view.ProgressButton;
import com.welrira.view.ScreenTitle;

import java.util.ArrayList;
import java.util.List;

public class UBIStatsActivity extends BaseActivity implements ViewPager.OnPageChangeListener,
        MessageDialog.Listener, JobClient {

    ViewPager pager;
    UBIStatsDataParcelable statsData;
    private int pageIndex;
    ProgressButton progressButton;
    private PromoVariant promoVariant;
    /**
     * Non-null only while a request is pending; loadStats starts no second request until it is
     * cleared.
     */
    CancelableJob<UBIStatsResponse> statsJob;
    /**
     * Tab views in page order, so a tab's index in this list is its pager position.
     */
    private final List<TextView> tabViews = new ArrayList<TextView>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ubi_stats_layout);
        if (getIntent().hasExtra("extra.title")) {
            ((ScreenTitle) findViewById(R.id.screen_title)).setCaption(getIntent().getStringExtra("extra.title"));
        }
        pageIndex = getIntent().getIntExtra("extra.page_index", 0);

        if (savedInstanceState != null) {
            statsData = savedInstanceState.getParcelable("state.stats_and_rankings_data");
            // Saved state wins over the intent's starting page.
            pageIndex = savedInstanceState.getInt("state.page_index");
        }

        pager = (ViewPager) findViewById(R.id.stats_pager);
        // A limit of 5 exceeds the at most three pages buildPages produces, so every page stays
        // created while swiping.
        pager.setOffscreenPageLimit(5);

        progressButton = (ProgressButton) findViewById(R.id.progress);

        promoVariant = PromoVariant.fromKey(getAppVariant());
        if (promoVariant != null) {
            progressButton.setBackground(promoVariant.otherSettings.buttonBackground);
        }

        // Restored data is shown at once; loadStats later sees an adapter and does not request
        // again.
        if (statsData != null) {
            showStats(statsData);
        }

        ((ScreenTitle) findViewById(R.id.screen_title)).setPressedIconRight(new RegulationsRunnable(this));
    }

    /**
     * Each binding resumes this client on the service's job executor and then tries to load stats.
     */
    @Override
    protected void onServiceBound(boolean firstConnection, ContextService service) {
        super.onServiceBound(firstConnection, service);
        service.jobExecutor.resumeFor(this, false);
        loadStats(getJobExecutor());
    }

    private void loadStats(JobExecutor executor) {
        // Held data without a pager adapter is shown instead of fetched; held data already on
        // screen leads to nothing.
        if (statsData != null && pager.getAdapter() == null) {
            showStats(statsData);
        } else {
            // only one request at a time, and only when nothing has been loaded yet
            if (statsData == null && executor != null && statsJob == null) {
                // Content stays hidden until showStats makes it visible, while the progress button
                // shows the request is running.
                findViewById(R.id.content).setVisibility(View.GONE);
                progressButton.setVisibility(View.VISIBLE);
                progressButton.showProgress();
                statsJob = new UBIStatsJob(getAppVariant());
                executor.executeFor(statsJob, this);
            }
        }
    }

    /**
     * Progress is shown by progressButton in loadStats, so the executor's progress request is
     * ignored.
     */
    @Override
    public final <V, T extends CancelableJob<V>> void showProgress(String caption, boolean cancellable, T job) {

    }

    /**
     * The double cast through the raw JobListener type lets one callback object be returned for
     * whatever V and T the caller asks for.
     */
    @SuppressWarnings("unchecked")
    @Override
    public final <V, T extends CancelableJob<V>> JobListener<V, T> getListener(T job) {
        // Only UBIStatsJob gets a listener. Any other job gets null.
        return job instanceof UBIStatsJob ?
                (JobListener<V, T>) (JobListener) new JobCallback() {
                    @Override
                    public void onSuccess(CancelableJob job) {
                        super.onSuccess((UBIStatsJob) job);
                        progressButton.hideProgress();
                        // Clearing statsJob lets a later refresh start a new request.
                        statsJob = null;
                    }

                    @Override
                    public void onResult(CancelableJob job, Object data) {
                        UBIStatsResponse result = (UBIStatsResponse) data;
                        statsJob = null;
                        // The regulations URL from the response is stored as rankingsInfo, which
                        // RegulationsRunnable passes on.
                        statsData = new UBIStatsDataParcelable(getAppVariant(),
                                result.getHtmlInfo(),
                                result.getRegulationsUrl(),
                                result.getTripsPage(),
                                result.getCurrentPeriodPage(),
                                result.getPreviousPeriodPage(),
                                result.getRewardPage());
                        showStats(statsData);
                    }

                    @Override
                    public void onFailure(CancelableJob job, JobException exception) {
                        // After a failure statsData is still null, so once statsJob is cleared
                        // onRefresh can start another request.
                        super.onFailure((UBIStatsJob) job, exception);
                        progressButton.hideProgress();
                        statsJob = null;
                    }
                } : null;
    }

    /**
     * Builds one argument Bundle per PageEntry, installs a pager adapter over them, selects the
     * remembered page, builds the tabs and swaps the progress button for the content.
     */
    private void showStats(final UBIStatsDataParcelable stats) {
        SparseArray<Bundle> argsArray = new SparseArray<Bundle>();
        final int viewPagerValue;

        int pageIdx = 0;
        // A remembered page outside the current page list falls back to 0: a saved index of 2 with
        // reward-only data, which has one page, opens page 0.
        if (pageIndex < stats.pages.size()) {
            pageIdx = pageIndex;
        }
        viewPagerValue = pageIdx;

        FragmentManager fragmentManager = getSupportFragmentManager();
        final ArrayList<PageEntry> pages = stats.pages;
        for (int i = 0; i < pages.size(); ++i) {
            Bundle bundle = new Bundle();
            // PageEntry.index is a string resource id from buildPages; buildTabs also uses it as
            // the tab caption.
            bundle.putInt("arg.ubi.title", pages.get(i).index);
            bundle.putParcelable("arg.ubi.page", pages.get(i).payload);
            bundle.putBoolean("arg.ubi.distance.label", pages.get(i).highlighted);
            bundle.putString("arg.variant", stats.variant);
            argsArray.put(i, bundle);
        }
        final SparseArray<Bundle> finalArgsArray = argsArray;

        FragmentPagerAdapter adapter = new FragmentPagerAdapter(fragmentManager) {

            @Override
            public Fragment getItem(int position) {
                Fragment fragment = null;
                // With three pages position 0 gets UbiTripsFragment and positions 1 and 2 get
                // UbiPeriodStatsFragment; with one page only the reward fragment is shown.
                if (position == 0) {
                    // a single page means only the reward page is shown
                    fragment = pages.size() == 1
                            ? RewardFragment.newInstance(finalArgsArray.get(0))
                            : UbiTripsFragment.newInstance(finalArgsArray.get(0));
                } else {
                    fragment = UbiPeriodStatsFragment.newInstance(finalArgsArray.get(position));
                }
                return fragment;
            }

            @Override
            public int getCount() {
                return finalArgsArray.size();
            }
        };

        pager.addOnPageChangeListener(this);
        pager.setAdapter(adapter);
        pager.setCurrentItem(viewPagerValue);

        buildTabs(viewPagerValue, stats.pages);

        findViewById(R.id.content).setVisibility(View.VISIBLE);
        progressButton.hideProgress();
        progressButton.setVisibility(View.GONE);

    }

    /**
     * Tabs appear only with more than one page; each gets layout weight 1 against a weight sum
     * equal to the page count, so all tabs share the width equally.
     */
    private void buildTabs(final int viewPagerValue, ArrayList<PageEntry> pages) {
        tabViews.clear();
        final LinearLayout tabsContainer = (LinearLayout) findViewById(R.id.tabs_container);

        final boolean addTabs = pages.size() > 1;

        if (addTabs) {
            tabsContainer.setWeightSum(pages.size());
            // promoVariant is only set in onCreate when fromKey finds a variant. Here the
            // background is only applied when it is set.
            if (promoVariant != null) {
                tabsContainer.setBackgroundResource(promoVariant.otherSettings.buttonBackground);
            }
            for (PageEntry page : pages) {
                TextView tabTextView = (TextView) getLayoutInflater().inflate(R.layout.stats_tab_text_view, null).findViewById(R.id.tab_text_view);
                tabTextView.setText(page.index);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1f);

                tabTextView.setTextColor(getResources().getColorStateList(R.color.variant_tab_selector));

                // Read before the add, so the listener's index matches this tab's pager position.
                final int tabPosition = tabViews.size();
                tabViews.add(tabTextView);
                tabTextView.setOnClickListener(new TabClickListener(this, tabPosition));
                tabTextView.setSelected(false);
                tabsContainer.addView(tabTextView, params);
            }
        }

        tabsContainer.setVisibility(addTabs ? View.VISIBLE : View.GONE);

        // viewPagerValue was clamped in showStats, so it is a valid tab index here.
        if (!tabViews.isEmpty())
            tabViews.get(viewPagerValue).setSelected(true);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("state.stats_and_rankings_data", statsData);
        outState.putInt("state.page_index", pageIndex);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Exactly the selected tab is marked, and the position is kept for saved state and the next
     * showStats.
     */
    @Override
    public void onPageSelected(int position) {
        for (int i = 0; i < tabViews.size(); ++i)
            tabViews.get(i).setSelected(i == position);

        pageIndex = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public final void onDismissed() {

    }

    @Override
    protected void onPause() {
        // Forgetting the pending job lets the next loadStats start a new request; the executor is
        // unregistered only when one is available.
        statsJob = null;
        JobExecutor jobExecutor = getJobExecutor();
        if (jobExecutor != null) {
            jobExecutor.unregister(this);
        }
        super.onPause();
    }

    /**
     * Goes through loadStats, so a refresh requests data only while none is held and no job is
     * pending.
     */
    public void onRefresh(View v) {
        loadStats(getJobExecutor());
    }
}

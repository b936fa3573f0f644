/*
 * Pages show stats, rankings and, when ranking is enabled, a third tab with secondary rankings,
 * each backed by a PageAdapterCache built from StatsAndRankingsData. As a JobClient it receives
 * StatsPageJob and RankingJob results and stores each one as a page in the matching cache.
 * refreshFragments then pushes the cache adapters into live fragments and calls host.refreshStats.
 * The host supplies page factories, nicknames, context and the callback provider that receives
 * results from the ranking jobs enqueued here.
 */
package com.welrira.ui.activity.menus.stats;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.facebook.AccessToken;
import com.welrira.jobs.CancelableJob;
import com.welrira.jobs.StatsPageJob;
import com.welrira.jobs.RankingJob;
import com.welrira.logging.DebugLog;
import com.welrira.net.protocol.errors.ProfileResponse;
import com.welrira.net.protocol.errors.RankingResponse;
import com.welrira.net.protocol.objects.IdentifierList;
import com.welrira.exceptions.JobException;
import com.welrira.ui.activity.core.JobCallback;
import com.welrira.ui.utils.jobdialogs.JobClient;
import com.welrira.ui.utils.jobdialogs.JobExecutor;
import com.welrira.ui.utils.jobdialogs.JobListener;
import com.welrira.utils.Formatter;

import java.util.Collections;
import java.util.List;

public final class StatsPagerAdapter extends FragmentPagerAdapter implements JobClient {

    /**
     * Supplies factories, nicknames and context, and is told when stats refresh and when a ranking
     * request ends.
     */
    final StatsPagerHost host;

    /**
     * Not final; the listeners and hasData check these caches for null before using them.
     */
    PageAdapterCache<StatsPage, TimestampListItem> statsPages;
    PageAdapterCache<RankingPage, RankingListItem> rankingPages;
    PageAdapterCache<RankingPage, RankingListItem> secondaryRankings;
    private final FragmentManager fragmentManager;

    public StatsPagerAdapter(FragmentManager fragmentManager, StatsPagerHost host, StatsAndRankingsData statsAndRankings) {
        super(fragmentManager);
        this.host = host;
        this.statsPages = PageAdapterCache.create(statsAndRankings.statsPage);
        this.rankingPages = PageAdapterCache.create(statsAndRankings.rankingPage);
        this.secondaryRankings = PageAdapterCache.create(statsAndRankings.friendsRankingPage);
        this.fragmentManager = fragmentManager;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <V, T extends CancelableJob<V>> JobListener<V, T> getListener(T job) {
        // Only StatsPageJob and RankingJob get a listener here; any other job type gets null.
        if (job instanceof StatsPageJob) {
            // Stores the response as the page at job.index, built with the host's stats factory,
            // then refreshes the live fragments.
            return (JobListener<V, T>) (JobListener) new JobCallback(this.host.getContext()) {

                @Override
                public void onResult(CancelableJob job, Object result) {
                    StatsPageJob countedJob = (StatsPageJob) job;
                    ProfileResponse profileResponse = (ProfileResponse) result;
                    if (StatsPagerAdapter.this.statsPages != null) {
                        StatsPagerAdapter.this.statsPages.setPage(countedJob.index, new StatsPage(profileResponse), host.getStatsSource());
                        refreshFragments();
                    }
                }
            };
        } else if (job instanceof RankingJob) {
            // Every RankingJob path calls host.onStatsRequested(), whether it succeeds, yields a
            // result or fails, so the host always learns the request ended.
            return (JobListener<V, T>) (JobListener) new JobCallback(this.host.getContext()) {

                @Override
                public void onSuccess(CancelableJob job) {
                    RankingJob rangeJob = (RankingJob) job;
                    StatsPagerAdapter.this.host.onStatsRequested();
                    super.onSuccess(rangeJob);
                }

                @Override
                public void onResult(CancelableJob job, Object result) {
                    RankingJob rangeJob = (RankingJob) job;
                    RankingResponse rankingResponse = (RankingResponse) result;

                    StatsPagerAdapter.this.host.onStatsRequested();
                    String label = rangeJob.label;
                    // A non-blank label sends the page to secondaryRankings and otherwise to
                    // rankingPages; the factory is looked up by the same label. Example: label ""
                    // picks rankingPages.
                    PageAdapterCache<RankingPage, RankingListItem> pageAdapterCache = Formatter.isNotBlank(label)
                        ? StatsPagerAdapter.this.secondaryRankings
                        : StatsPagerAdapter.this.rankingPages;

                    if (pageAdapterCache != null) {
                        // Pages are keyed by rangeJob.type and carry the job's index range and
                        // flags.
                        pageAdapterCache.setPage(rangeJob.type, new RankingPage(rangeJob.startIndex, rangeJob.endIndex, rankingResponse, rangeJob.flags), host.findRankingPage(label));
                        refreshFragments();
                    }
                }

                @Override
                public void onFailure(CancelableJob job, JobException e) {
                    RankingJob rangeJob = (RankingJob) job;
                    StatsPagerAdapter.this.host.onStatsRequested();
                    super.onFailure(rangeJob, e);
                }
            };
        } else {
            return null;
        }
    }

    /**
     * No progress UI is shown for pager jobs.
     */
    @Override
    public <V, T extends CancelableJob<V>> void showProgress(String message, boolean cancelable, T job) { }

    /**
     * FragmentPagerAdapter calls this only when it creates the fragment for a position; fragments
     * it keeps are updated by refreshFragments instead. Each fragment gets an unmodifiable view of
     * its cache's adapter list.
     */
    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        switch (position) {
            case 0: {
                TimestampPagerFragment statsFragment = TimestampPagerFragment.newInstance(StatsPagerAdapter.this.statsPages.pageData.pageList, this.host.getNickname());
                statsFragment.setPages(Collections.unmodifiableList(this.statsPages.adapters));
                fragment = statsFragment;
                break;
            }
            case 1: {
                RankingPagerFragment rankingFragment = RankingPagerFragment.newInstance(StatsPagerAdapter.this.rankingPages.pageData.pageList);
                rankingFragment.setPages(Collections.unmodifiableList(this.rankingPages.adapters));
                fragment = rankingFragment;
                break;
            }
            case 2: {
                FacebookRankingFragment facebookFragment = FacebookRankingFragment.newInstance(this.secondaryRankings.pageData.pageList);
                // Hands over the current Facebook access token so the fragment starts from it.
                facebookFragment.onAccessTokenChanged(AccessToken.getCurrentAccessToken());
                facebookFragment.setRankings(Collections.unmodifiableList(this.secondaryRankings.adapters));
                fragment = facebookFragment;
                break;
            }
            default:
                // Only positions below getCount() are valid.
                throw new IllegalArgumentException();
        }

        return fragment;
    }

    @Override
    public int getCount() {
        // There are two tabs when ranking is off, so position 2 is never requested.
        return this.host.isRankingEnabled() ? 3 : 2;
    }

    /**
     * Skips fragment updates until both the stats and ranking caches exist, but calls
     * host.refreshStats in every case. Only fragments already held by the fragment manager are
     * updated.
     */
    protected final void refreshFragments() {
        DebugLog.trace();
        List<Fragment> fragments = this.fragmentManager.getFragments();
        if (fragments != null && this.hasData()) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof TimestampPagerFragment) {
                    TimestampPagerFragment statsFragment = (TimestampPagerFragment) fragment;
                    statsFragment.setPages(Collections.unmodifiableList(this.statsPages.adapters));
                    continue;
                }
                if (fragment instanceof RankingPagerFragment) {
                    RankingPagerFragment rankingFragment = (RankingPagerFragment) fragment;
                    rankingFragment.setPages(Collections.unmodifiableList(this.rankingPages.adapters));
                    continue;
                }
                if (!(fragment instanceof FacebookRankingFragment)) continue;
                FacebookRankingFragment facebookFragment = (FacebookRankingFragment) fragment;
                facebookFragment.setRankings(Collections.unmodifiableList(this.secondaryRankings.adapters));
            }
        }
        this.host.refreshStats();
    }

    /**
     * Returns false and changes nothing when data is null. Otherwise it fills the missing pages in
     * each cache, adds secondary ranking pages only when ranking is enabled, and refreshes the
     * fragments.
     */
    protected final boolean updateData(StatsAndRankingsData data, String rankingNick) {
        if (data != null) {
            this.statsPages.fillMissing(this.host.getStatsSource());
            this.rankingPages.fillMissing(this.host.findRankingPage(null));
            if (this.host.isRankingEnabled()) {
                this.updateRanking(rankingNick);
            }
            this.refreshFragments();
            return true;
        }
        return false;
    }

    final void updateRanking(String rankingNick) {
        // Needs both a secondary cache and a non-blank nickname; otherwise nothing changes.
        if (this.secondaryRankings != null && Formatter.isNotBlank(rankingNick)) {
            this.secondaryRankings.fillMissing(this.host.findRankingPage(rankingNick));
        }
    }

    protected final boolean hasData() {
        return this.statsPages != null && this.rankingPages != null;
    }

    final void enqueueRankingJobs(JobExecutor jobExecutor, String label) {
        this.enqueueRankingJobsFor(jobExecutor, label, this.secondaryRankings);
    }

    /**
     * Enqueues one RankingJob for each list position that has no cached page, using that item's id
     * as startIndex and the fixed values 100 and -1 for end and flags. Example: three items with
     * position 1 cached enqueue jobs for positions 0 and 2. The parameter shadows the field, so
     * any cache can be passed in.
     */
    final void enqueueRankingJobsFor(JobExecutor jobExecutor, String label, PageAdapterCache<RankingPage, RankingListItem> secondaryRankings) {
        IdentifierList identifierList = secondaryRankings.pageData.pageList;
        for (int i = 0; i < identifierList.size(); ++i) {
            if (secondaryRankings.hasPage(i)) continue;
            this.enqueueRankingJob(jobExecutor, i, identifierList.items[i].id, 100, -1, label);
        }
    }

    final void enqueueRankingJob(JobExecutor jobExecutor, int position, int startIndex, int endIndex, int flags, String label) {
        // The job carries the host's ranking nickname, and its result goes to the host's callback
        // provider, which need not be this adapter.
        RankingJob job = new RankingJob(position, startIndex, endIndex, flags, label, this.host.getRankingNick());
        jobExecutor.executeFor(job, this.host.getJobCallbackProvider());
    }

    /**
     * Implemented by the screen that owns the pager; updateData passes null to findRankingPage for
     * the main ranking cache and a nickname for the secondary one.
     */
    interface StatsPagerHost {

        StatsActivity.StatsPageFactory getStatsSource();

        StatsActivity.RankingPageFactory findRankingPage(String nick);

        String getRankingNick();

        FacebookRankingFragment getRankingData();

        void refreshStats();

        void onStatsRequested();

        Context getContext();

        boolean isRankingEnabled();

        String getNickname();

        JobClient getJobCallbackProvider();
    }

}

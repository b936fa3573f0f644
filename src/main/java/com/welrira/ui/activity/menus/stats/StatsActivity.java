/*
 * Shows three pages (stats points, a ranking and a Facebook friends ranking) in a ViewPager, with
 * a tab bar kept in step through onPageSelected and onSelectionChanged. Once the service is bound,
 * onJobExecutorReady either reuses restored StatsAndRankingsData or starts one StatsConfigJob.
 * That job's listener builds the page data, calls bindData to create the StatsPagerAdapter, and
 * then queues stats page and ranking jobs. Facebook login results and the current access token go
 * through handleAccessToken and refreshFacebookFriends, which store friendsToken and queue friends
 * ranking jobs once user_friends is granted. The loaded data, the request flags and the permission
 * flag are kept in the saved-instance Bundle.
 */
package com.welrira.ui.activity.menus.stats;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.welrira.Orange.R;
import com.welrira.configuration.PromoVariant;
import com.welrira.exceptions.JobException;
import com.welrira.jobs.CancelableJob;
import com.welrira.jobs.StatsPageJob;
import com.welrira.jobs.StatsConfigJob;
import com.welrira.net.protocol.errors.StatsConfigResponse;
import com.welrira.net.protocol.objects.EntryGroup;
import com.welrira.net.protocol.objects.Identifier;
import com.welrira.net.protocol.objects.IdentifierList;
import com.welrira.net.protocol.objects.StatsEntry;
import com.welrira.net.protocol.objects.PlayerScore;
import com.welrira.net.protocol.objects.ShareContent;
import com.welrira.services.context.ContextService;
import com.welrira.services.tracker.Action;
import com.welrira.services.tracker.Category;
import com.welrira.services.tracker.EventHitBuilder;
import com.welrira.services.tracker.Label;
import com.welrira.ui.activity.menus.settings.FacebookDialogFragment;
import com.welrira.ui.activity.menus.settings.FacebookSessionTracker;
import com.welrira.ui.graphics.icons.IconStoreKind;
import com.welrira.ui.utils.jobdialogs.JobClient;
import com.welrira.ui.utils.jobdialogs.JobExecutor;
import com.welrira.ui.utils.jobdialogs.JobListener;
import com.welrira.ui.utils.listitems.CheckableItem;
import com.welrira.ui.utils.listitems.ListItem;
import com.welrira.ui.utils.listitems.TextItem;
import com.welrira.ui.utils.listitems.TimestampItem;
import com.welrira.utils.Formatter;
import com.welrira.view.AlertDialogBuilder;
import com.welrira.view.BeakSelector;
import com.welrira.view.ClickableItem;
import com.welrira.view.FocusLayout;
import com.welrira.view.FocusLayoutAdapter;
import com.welrira.view.ListViewAdapter;
import com.welrira.view.ScreenTitle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Serves as the pager's page listener, as the job client whose listeners and progress the
 * JobExecutor uses, and as the tab bar's selection listener once bindData sets it.
 */
public class StatsActivity extends StatsActivityBase implements
        ViewPager.OnPageChangeListener,
        JobClient,
        BeakSelector.SelectionListener {

    /**
     * Null until the config job succeeds or a saved Bundle restores it. Both paths call bindData,
     * so a non-null value means pagerAdapter exists, and onJobExecutorReady relies on that.
     */
    protected StatsAndRankingsData statsAndRankings;

    private ViewPager pager;
    private FocusLayoutAdapter tabBar;
    /**
     * Created only in bindData, so it is null before data arrives; showProgress and the tracker's
     * showConnectionToast check for that.
     */
    protected StatsPagerAdapter pagerAdapter;
    /**
     * Set after the user_friends permission has been asked for, so refreshFacebookFriends opens
     * the login prompt at most once per saved state.
     */
    private boolean readPermissionRequested;
    /**
     * True while a StatsConfigJob is running; onJobExecutorReady checks it so that binding the
     * service again does not start a second config job.
     */
    volatile boolean pendingConfigRequest;
    /**
     * Set when a ranking list asks for its next part and cleared by the host's onStatsRequested;
     * it stops each getView of the last row from queuing another job.
     */
    volatile boolean pendingRankingRequest;
    private FacebookSessionTracker facebookController;
    /**
     * Token string stored the first time user_friends is seen granted; while it is blank, no
     * friends ranking jobs are queued.
     */
    String friendsToken;
    /**
     * The only stats category when the config returns none; the page loop in the config listener
     * sends a null category id for it instead of -1.
     */
    final static Identifier placeholderCategory = new Identifier(-1, "");
    /**
     * Gets login results forwarded from onActivityResultPostService, which drives the LoginManager
     * callback registered in onCreate.
     */
    private final CallbackManager callbackManager = CallbackManager.Factory.create();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResId());

        final ScreenTitle screenTitle = (ScreenTitle) findViewById(R.id.stats_title);
        screenTitle.setCaption(getIntent().getStringExtra("extra.title"));

        pager = (ViewPager) findViewById(R.id.stats_pager);

        final FocusLayout beakbar = (FocusLayout) findViewById(R.id.stats_beakbar);

        // On a fresh start the first shown page is logged once; after recreation the saved index
        // replaces the intent extra and no event is sent.
        int pageIndex = getIntent().getIntExtra("extra.page_index", 0);

        if (savedInstanceState == null) {
            trackPageSelection(pageIndex);
        } else {
            pageIndex = savedInstanceState.getInt(State.PAGE_INDEX, pageIndex);
            statsAndRankings = savedInstanceState.getParcelable(State.STATS_AND_RANKINGS_DATA);
            readPermissionRequested = savedInstanceState.getBoolean(State.READ_PERMISSION_REQUESTED);
            pendingConfigRequest = savedInstanceState.getBoolean(State.PENDING_CONFIG_REQUEST);
            pendingRankingRequest = savedInstanceState.getBoolean(State.PENDING_RANKING_REQUEST);
        }

        // The tracker's connection toast also triggers a friends refresh, but only after bindData
        // has created the adapter.
        facebookController = new FacebookSessionTracker(this) {
            @Override
            public JobExecutor getJobExecutor() {
                return StatsActivity.this.getJobExecutor();
            }

            @Override
            public void showConnectionToast(String message) {
                super.showConnectionToast(message);

                if (pagerAdapter != null) {
                    refreshFacebookFriends();
                }
            }
        };
        facebookController.restoreState(savedInstanceState);

        tabBar = new FocusLayoutAdapter(beakbar);
        // Tab positions equal the Decks constants, which are also the pager indices, so select,
        // setCurrentItem and trackPageSelection all use the same number.
        tabBar.setItemWithoutIcon(Decks.POINTS, R.string.points);
        tabBar.setItemWithoutIcon(Decks.RANKING, R.string.ranking);
        tabBar.setItemWithIcon(Decks.FACEBOOK, R.string.ranking, R.drawable.facebook_logo_blue);
        tabBar.select(pageIndex);

        // Without Facebook support, the friends tab is hidden and no login callback or token
        // handling is set up.
        if (isFacebookSupported()) {
            FacebookSdk.sdkInitialize(getApplicationContext());

            LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    AccessToken token = loginResult.getAccessToken();
                    // A successful login queues friends ranking jobs right away with the new
                    // token, without waiting for refreshFacebookFriends.
                    handleAccessToken(token);
                    pagerAdapter.enqueueRankingJobs(getJobExecutor(), token.getToken());
                }

                @Override
                public void onCancel() {
                    // A cancelled login still applies whatever token is current, so the dialog and
                    // fragment reflect the existing session.
                    final AccessToken token = AccessToken.getCurrentAccessToken();
                    handleAccessToken(token);
                }

                @Override
                public void onError(FacebookException e) {
                    Toast.makeText(StatsActivity.this, R.string.facebook_error, Toast.LENGTH_LONG).show();
                }
            });

            // An existing session is applied at start, before any login flow runs.
            final AccessToken accessToken = AccessToken.getCurrentAccessToken();
            if (accessToken != null) {
                handleAccessToken(accessToken);
            }
        } else {
            beakbar.findViewById(R.id.facebook_ranking).setVisibility(View.GONE);
        }

        // Restored data is bound at once; otherwise the progress view stays until the config job's
        // result calls bindData.
        if (statsAndRankings != null) {
            bindData(statsAndRankings);
        }
    }

    /**
     * A valid token closes any open Facebook dialog, and a missing or invalid one is passed to the
     * tracker to update the login state. In both cases the friends ranking fragment, if there is
     * one, receives the token.
     */
    private void handleAccessToken(AccessToken token) {
        if (FacebookSessionTracker.isTokenValid(token)) {
            final FragmentManager fm = getSupportFragmentManager();
            final Fragment existing = fm.findFragmentByTag("facebook_dialog");

            // Dismissing while allowing state loss lets this run even after the state has been
            // saved.
            if (existing instanceof FacebookDialogFragment) {
                ((FacebookDialogFragment) existing).dismissAllowingStateLoss();
            }
        } else {
            facebookController.updateLoginState(token, this);
        }

        FacebookRankingFragment fragment = findStatsFragment();
        if (fragment != null) {
            fragment.onAccessTokenChanged(token);
        }
    }

    /**
     * Subclasses may return another layout, but it must hold the ids looked up in onCreate and
     * bindData.
     */
    protected int getLayoutResId() {
        return R.layout.stats_layout;
    }

    /**
     * Sends one menu event. The action comes from the PromoVariant matching getAppVariant, or is
     * Action.STATS when there is no match. The label depends on the page, and an index outside the
     * three Decks gets no label.
     */
    private void trackPageSelection(int pageIndex) {
        final EventHitBuilder eventHitBuilder = new EventHitBuilder(getApplication())
                .withCategory(Category.MENU);

        final PromoVariant variant = PromoVariant.fromKey(getAppVariant());
        if (variant != null) {
            eventHitBuilder.withAction(variant.tracker.action);
        } else {
            eventHitBuilder.withAction(Action.STATS);
        }

        switch (pageIndex) {
            case Decks.POINTS:
                eventHitBuilder.withLabel(Label.POINTS);
                break;
            case Decks.RANKING:
                eventHitBuilder.withLabel(Label.RANKING);
                break;
            case Decks.FACEBOOK:
                eventHitBuilder.withLabel(Label.FB);
                break;
        }

        eventHitBuilder.send();
    }

    /**
     * Called from onCreate with restored data and from the config listener. Tab and page listeners
     * are attached here, so they do nothing until data exists. The host callbacks route the
     * adapter's requests back to this activity, and each call replaces the previous adapter.
     */
    protected void bindData(StatsAndRankingsData data) {
        final FragmentManager fragmentManager = getSupportFragmentManager();

        tabBar.listener = this;
        pager.setOnPageChangeListener(this);
        pagerAdapter = new StatsPagerAdapter(fragmentManager, new StatsPagerAdapter.StatsPagerHost() {
            @Override
            public String getNickname() {
                return getSubtitle();
            }

            @Override
            public boolean isRankingEnabled() {
                return isFacebookSupported();
            }

            @Override
            public StatsPageFactory getStatsSource() {
                return new StatsPageFactory();
            }

            @Override
            public RankingPageFactory findRankingPage(String title) {
                return new RankingPageFactory(title);
            }

            @Override
            public String getRankingNick() {
                return getVariantExtra();
            }

            @Override
            public FacebookRankingFragment getRankingData() {
                return findStatsFragment();
            }

            @Override
            public void refreshStats() {
                onStatsRefresh();
            }

            @Override
            public void onStatsRequested() {
                // Clearing the flag lets the next time the last row is shown ask for more.
                pendingRankingRequest = false;
            }

            @Override
            public Context getContext() {
                return StatsActivity.this;
            }

            @Override
            public JobClient getJobCallbackProvider() {
                return StatsActivity.this;
            }
        }, data);
        pager.setAdapter(pagerAdapter);


        // Runs after the adapter exists, because refreshFacebookFriends dereferences it.
        if (isFacebookSupported()) {
            refreshFacebookFriends();
        }

        // Swaps the progress view for the content only once data is bound.
        findViewById(R.id.content).setVisibility(View.VISIBLE);
        findViewById(R.id.progress).setVisibility(View.GONE);
    }

    protected String getSubtitle() {
        return null;
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();

        // Called as fragments resume, so the friends fragment gets the current token even if it
        // changed while the activity was away.
        final FacebookRankingFragment fragment = findStatsFragment();
        if (fragment != null) {
            fragment.onAccessTokenChanged(AccessToken.getCurrentAccessToken());
        }
    }

    @Override
    protected void onActivityResultPostService(int requestCode, int resultCode, Intent data) {
        super.onActivityResultPostService(requestCode, resultCode, data);
        // Without this forward, the LoginManager callback registered in onCreate would never run.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPageSelected(int pageIndex) {
        // Swipes only move the tab highlight; logging happens in onSelectionChanged.
        tabBar.select(pageIndex);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }

    @Override
    public final void onSelectionChanged(int pageIndex) {
        // Tab taps log the chosen page and then move the pager.
        trackPageSelection(pageIndex);
        pager.setCurrentItem(pageIndex);
    }

    @Override
    protected void onServiceBound(boolean alreadyBound, ContextService context) {
        super.onServiceBound(alreadyBound, context);

        // The order is: refresh the session, reattach this client to the executor, load or reuse
        // data, then refresh friends. The last step runs only when updateLoginState returns false
        // and the adapter exists.
        facebookController.refreshSession();

        final JobExecutor jobs = context.jobExecutor;
        jobs.resumeFor(this, true);
        onJobExecutorReady(jobs);

        if (isFacebookSupported() && !facebookController.updateLoginState(AccessToken.getCurrentAccessToken(), this)) {
            if (pagerAdapter != null) {
                refreshFacebookFriends();
            }
        }
    }

    /**
     * Reuses loaded data with the current friendsToken, or else starts one config job for the
     * intent's variant extra unless one is already pending.
     */
    protected void onJobExecutorReady(JobExecutor jobs) {

        if (statsAndRankings != null) {
            pagerAdapter.updateData(statsAndRankings, friendsToken);
        } else {
            if (!pendingConfigRequest) {
                pendingConfigRequest = true;
                jobs.executeFor(new StatsConfigJob(getVariantExtra()), this);
            }
        }
    }

    /**
     * Does nothing without a valid token. With user_friends granted, only the first call while
     * friendsToken is blank acts. It stores the token and updates the ranking. If an executor
     * exists, it also queues secondary rankings, notifies the fragment and refreshes the
     * fragments. Without the permission, it asks for it once.
     */
    private void refreshFacebookFriends() {
        final AccessToken token = AccessToken.getCurrentAccessToken();
        if (FacebookSessionTracker.isTokenValid(token)) {
            facebookController.verbose = true;

            if (token.getPermissions().contains("user_friends")) {
                if (Formatter.isBlank(friendsToken)) {
                    friendsToken = token.getToken();
                    pagerAdapter.updateRanking(friendsToken);

                    final JobExecutor jobs = getJobExecutor();
                    if (jobs != null) {
                        // secondaryRankings may be null before the config arrives; then only the
                        // token is stored, and the config listener queues friends jobs later.
                        if (pagerAdapter.secondaryRankings != null && Formatter.isNotBlank(friendsToken)) {
                            pagerAdapter.enqueueRankingJobsFor(jobs, friendsToken, pagerAdapter.secondaryRankings);
                        }
                        final FacebookRankingFragment fragment = pagerAdapter.host.getRankingData();

                        if (fragment != null) {
                            fragment.onAccessTokenChanged(AccessToken.getCurrentAccessToken());
                        }

                        pagerAdapter.refreshFragments();
                    }
                }
            } else {
                if (!readPermissionRequested) {
                    LoginManager.getInstance().logInWithReadPermissions(StatsActivity.this, Collections.singleton("user_friends"));
                    readPermissionRequested = true;
                }
            }
        }
    }

    /**
     * Returns the first FacebookRankingFragment held by the fragment manager, or null when there
     * is none; a null list is treated as empty.
     */
    private FacebookRankingFragment findStatsFragment() {
        final List<Fragment> fragments = getSupportFragmentManager().getFragments();

        if (fragments != null) {
            for (final Fragment fragment : fragments) {
                if (fragment instanceof FacebookRankingFragment) {
                    return (FacebookRankingFragment) fragment;
                }
            }
        }

        return null;
    }

    @Override
    protected void onPause() {
        // Detaches this client from the executor and cancels pending tracker work; onServiceBound
        // calls resumeFor to attach it again.
        final JobExecutor jobs = getJobExecutor();
        if (jobs != null) {
            jobs.unregister(this);
        }

        facebookController.cancelPending();
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Each key written here is read back in onCreate; the pending flags are saved so a job
        // that was in flight is not started twice.
        outState.putInt(State.PAGE_INDEX, pager.getCurrentItem());
        outState.putParcelable(State.STATS_AND_RANKINGS_DATA, statsAndRankings);
        outState.putBoolean(State.READ_PERMISSION_REQUESTED, readPermissionRequested);
        outState.putBoolean(State.PENDING_CONFIG_REQUEST, pendingConfigRequest);
        outState.putBoolean(State.PENDING_RANKING_REQUEST, pendingRankingRequest);
        facebookController.saveState(outState);
    }

    private String getVariantExtra() {
        return getIntent().getStringExtra("extra.variant");
    }

    /**
     * Returns an empty list for a blank or null message, so rows without a description get no Help
     * action.
     */
    private List<ClickableItem> buildHelpItems(final String message) {
        final List<ClickableItem> helpItems = new ArrayList<ClickableItem>();

        if (Formatter.isNotBlank(message)) {
            helpItems.add(new ClickableItem(getString(R.string.help)) {
                @Override
                public void execute() {
                    new AlertDialogBuilder(StatsActivity.this).setTitle(R.string.help).setMessage(message).setPositiveButton(R.string.ok, null).show();
                }
            });
        }

        return helpItems;
    }

    @Override
    public <V, T extends CancelableJob<V>> JobListener<V, T> getListener(final T job) {
        // Only the config job is handled here; every other job goes to the pager adapter, which
        // must exist by then. The cast through the raw JobListener bridges the generic types.
        if (job instanceof StatsConfigJob) {
            return (JobListener<V, T>) (JobListener) new JobCallback<StatsConfigResponse, StatsConfigJob>() {
                @Override
                public void onResult(StatsConfigJob h, StatsConfigResponse statsRequest) {
                    pendingConfigRequest = false;

                    // An empty or missing stats config still yields one page, built on
                    // placeholderCategory.
                    IdentifierList statsCategories = statsRequest.getStatsConfig();
                    if (statsCategories == null || statsCategories.size() <= 0) {
                        statsCategories = new IdentifierList(new Identifier[]{placeholderCategory});
                    }
                    final StatsPageData statsData = new StatsPageData(statsCategories);

                    // Both ranking lists fall back to one "overall" category with id 0 when the
                    // config gives none.
                    final IdentifierList rankingCategories = withDefaultCategory(statsRequest.getRankingConfig());
                    final RankingPageData rankingData = new RankingPageData(rankingCategories);

                    final IdentifierList friendsRankings = withDefaultCategory(statsRequest.getFacebookRankingConfig());
                    final RankingPageData friendsData = new RankingPageData(friendsRankings);

                    statsAndRankings = new StatsAndRankingsData(statsData, rankingData, friendsData);

                    // bindData must run before the loop below, because the loop reads pagerAdapter
                    // and its statsPages.
                    bindData(statsAndRankings);

                    final JobExecutor jobs = getJobExecutor();

                    // request every stats page that is not loaded yet
                    final String variant = pagerAdapter.host.getRankingNick();
                    final IdentifierList categories = pagerAdapter.statsPages.pageData.pageList;
                    final int size = categories.size();
                    // For categories [placeholder], size is 1 and page 0 is requested with a null
                    // id. For [A with id 5, B with id 7], pages 0 and 1 are requested with ids 5
                    // and 7.
                    for (int i = 0; i < size; i++) {
                        if (!pagerAdapter.statsPages.hasPage(i)) {
                            final Identifier category = categories.items[i];
                            // the lone placeholder category is requested without an id
                            final Integer categoryId = size == 1 && placeholderCategory.equals(category)
                                    ? null : Integer.valueOf(category.id);
                            jobs.executeFor(new StatsPageJob(variant, categoryId, i), pagerAdapter.host.getJobCallbackProvider());
                        }
                    }

                    // Public ranking pages are queued with a null token; friends rankings are
                    // queued only when a token is already known.
                    pagerAdapter.enqueueRankingJobsFor(jobs, null, pagerAdapter.rankingPages);

                    if (isFacebookSupported() && Formatter.isNotBlank(friendsToken)) {
                        pagerAdapter.enqueueRankingJobs(jobs, friendsToken);
                    }

                    pagerAdapter.refreshFragments();
                }

                @Override
                public void onFailure(StatsConfigJob h, JobException e) {
                    // The flag is cleared on failure as well, so a later service bind can try the
                    // config job again.
                    pendingConfigRequest = false;
                    super.onFailure(h, e);
                }

                @Override
                public void onSuccess(StatsConfigJob h) {
                    pendingConfigRequest = false;
                    super.onSuccess(h);
                }

                // Keeps a non-empty list unchanged; a null or empty one becomes a single entry
                // with id 0 and the overall label.
                private IdentifierList withDefaultCategory(IdentifierList identifiers) {
                    return identifiers == null || identifiers.size() <= 0
                            ? new IdentifierList(new Identifier[]{new Identifier(0, getString(R.string.overall))})
                            : identifiers;
                }
            };
        }

        return pagerAdapter.getListener(job);
    }

    @Override
    public <V, T extends CancelableJob<V>> void showProgress(String message, boolean cancelable, T job) {
        // Ignored until bindData has created the adapter.
        if (pagerAdapter != null) {
            pagerAdapter.showProgress(message, cancelable, job);
        }
    }

    /**
     * Hook called through the host's refreshStats; empty here.
     */
    public void onStatsRefresh() {
    }

    /**
     * Builds the list adapter for one stats page: a checked total row, then a header row for each
     * entry group followed by that group's entries.
     */
    final class StatsPageFactory implements PageAdapterCache.AdapterFactory {

        @Override
        public ListAdapterHolder createAdapter(int pageIndex, Parcelable parcelable) {
            final StatsPage page = (StatsPage) parcelable;
            final List<ListItem> items = new ArrayList<ListItem>();

            final boolean facebookSupported = isFacebookSupported();

            // The total row shows page.pageId, a space and the pts string; it gets no help action
            // because the message passed is null.
            final CheckableItem category_points = new CheckableItem(
                    getString(R.string.rank_total_score),
                    page.pageId + " " + getString(R.string.pts));
            category_points.checked = true;

            if (facebookSupported) {
                final ShareContent summary = page.summary;
            }

            items.add(ListViewAdapter.bindClickActions(category_points, buildHelpItems(null), null, null));

            for (EntryGroup group : Collections.unmodifiableList(page.entries)) {
                items.add(new TextItem(group.name, group.description));

                for (int i = 0; i < group.entries.length; i++) {
                    final StatsEntry entry = group.entries[i];
                    final Integer iconId = entry.iconId;
                    // An icon is loaded only when the entry's store name maps to an IconStoreKind;
                    // otherwise the row has no drawable.
                    final IconStoreKind store = IconStoreKind.fromFileName(entry.iconStore);

                    final Drawable drawable = store != null ? StatsActivity.super.loadIcon(iconId, store) : null;
                    final CheckableItem item = new CheckableItem(drawable, entry.entry, entry.entryRight);

                    final List<ClickableItem> helpItems = buildHelpItems(entry.description);
                    // A null detailsType, or one above 1, is passed on as null, so only values up
                    // to 1 reach bindClickActions; for example 2 becomes null, while 0 and 1 pass
                    // through.
                    Integer detailsType = entry.detailsType;
                    if (detailsType == null || detailsType > ONE) {
                        detailsType = null;
                    }

                    items.add(ListViewAdapter.bindClickActions(item, helpItems, detailsType, group.name));
                }
            }

            final ListAdapter adapter = StatsActivity.this.createAdapter(items);
            final Date date = page.date;
            return new TimestampListItem(adapter, date);
        }
    }

    /**
     * Builds the list adapter for one ranking page and pages in more rows as the last one is
     * shown; title is passed on with each follow-up request.
     */
    final class RankingPageFactory implements PageAdapterCache.AdapterFactory {

        private final String title;

        RankingPageFactory(String title) {
            this.title = title;
        }

        @Override
        public ListAdapterHolder createAdapter(final int pageIndex, final Parcelable parcelable) {
            final RankingPage page = (RankingPage) parcelable;

            final List<ListItem> items = new ArrayList<ListItem>();

            long position = 0;

            // Going by its use below, page.points is the player's 1-based rank and page.timestamp
            // is the value shown in the player's row and dialog.
            final int positions = page.points;
            final String nickname = page.label;
            final long points = page.timestamp;

            TimestampItem me = new TimestampItem(positions, nickname, points, true, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    StringBuilder msg = new StringBuilder();
                    msg.append(page.timestamp).append(" ").append(
                        StatsActivity.this.getResources().getString(R.string.pts));

                    new AlertDialogBuilder(StatsActivity.this)
                        .setTitle(page.label)
                        .setMessage(msg.toString())
                        .setCancelable(true)
                        .create().show();
                }
            });

            // Ranks count from 1. With positions 3 and five entries, the rows are entries 1 and 2,
            // the player's row, then entries 4 and 5, and entry 3 is dropped.
            for (PlayerScore event : page.entry) {
                position++;
                // the player's own item takes the place of the entry at its rank
                if (position == positions) {
                    items.add(me);
                    me = null;
                    continue;
                }
                final String nick = event.nickname;
                final long pts = event.points;
                items.add(new TimestampItem(position, nick, pts, false, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        StringBuilder msg = new StringBuilder();
                        msg.append(event.points).append(" ").append(StatsActivity.this.getResources().getString(R.string.pts));

                        new AlertDialogBuilder(StatsActivity.this)
                            .setTitle(event.nickname)
                            .setMessage(msg.toString())
                            .setCancelable(true)
                            .create().show();
                    }
                }));
            }
            // Appends the player when they rank just after the last entry, for example five
            // entries and positions 6, or an empty list and positions 1.
            if (position + 1 == positions) {
                items.add(me);
                me = null;
            }


            // without a given selection, show the top when the player is not in the list, else the player's row
            int selectedIndex = page.count;
            // A count of -1 means no selection was given; positions 3 then selects index 2, the
            // player's row.
            if (selectedIndex == -1) {
                if (me != null)
                    selectedIndex = 0;
                else
                    selectedIndex = positions - 1;
            }


            final ListViewAdapter adapter = new ListViewAdapter(StatsActivity.this, R.layout.listview_item_ranking, items) {

                @Override
                @NonNull
                public View getView(final int position, View convertView, ViewGroup parent) {
                    final int ranked = page.total;

                    // the last row is shown: request the next part of the ranking
                    final int count = this.getCount();
                    // More rows are fetched when the list holds at least total minus one rows and
                    // total is below 1000. When the last row is drawn, the request asks for
                    // min(total + 100, 1000). For example, total 200 asks for 300 and total 950
                    // asks for 1000.
                    if (count >= ranked - 1 && ranked < 1000) {
                        if (position + 1 == count) {

                            JobExecutor jobs = getJobExecutor();
                            // The flag lets repeated getView calls for the same last row queue
                            // just one job, until onStatsRequested clears it.
                            if (jobs != null && !pendingRankingRequest) {
                                pendingRankingRequest = true;
                                pagerAdapter.enqueueRankingJob(
                                    jobs, pageIndex,
                                    page.position, Math.min(ranked + 100, 1000),
                                    position, RankingPageFactory.this.title);
                            }
                        }
                    }

                    return super.getView(position, convertView, parent);
                }
            };
            // me is still non-null only when the player's rank matched neither a listed row nor
            // the slot right after the last one.
            return new RankingListItem(adapter, selectedIndex, me);
        }
    }

    /**
     * A boxed 1, compared with the Integer detailsType in StatsPageFactory.
     */
    private static final Integer ONE = 1;

    /**
     * Bundle keys shared by onSaveInstanceState and onCreate.
     */
    public static class State {
        private State() {
        }

        static final String
            PAGE_INDEX = "state.page_index",
            STATS_AND_RANKINGS_DATA = "state.stats_and_rankings_data",
            READ_PERMISSION_REQUESTED = "state.read_permission_requested",
            PENDING_RANKING_REQUEST = "state.pending_ranking_request",
            PENDING_CONFIG_REQUEST = "state.pending_config_request";
    }

    /**
     * Page indices shared by the tab bar, the pager and trackPageSelection.
     */
    public static class Decks {
        private Decks() {
        }

        public final static int POINTS = 0;
        public final static int RANKING = 1;
        public final static int FACEBOOK = 2;
    }

}

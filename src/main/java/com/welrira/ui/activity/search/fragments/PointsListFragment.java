/*
 * Lists stored locations of one kind (recent, favorite or received) from the core service's
 * user-location store, optionally narrowed by filter patterns. updateList rebuilds the list and is
 * called again after menu actions, name edits and finished jobs. A tap reports the item to the
 * host activity. A long press opens a context menu whose choice comes back through
 * onActionSelected. Name edits return through onPointChanged, which rebuilds the list and, for
 * favorites, starts a sync job. The fragment itself is the JobClient for that job, so progress and
 * completion arrive through showProgress and getListener. The fragment never assigns
 * contextService except to clear it in onPause, so lists can only be built while a caller has set
 * it.
 */
package com.welrira.ui.activity.search.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.pellevio.util.Matcher;
import com.pellevio.util.MultiMatcher;
import com.welrira.Orange.R;
import com.welrira.datamodel.FixedPointLocation;
import com.welrira.jobs.ListenerNotifyJob;
import com.welrira.jobs.RouteRequestJob;
import com.welrira.jobs.CancelableJob;
import com.welrira.model.FavoritesService;
import com.welrira.net.protocol.errors.RouteInfoResponse;
import com.welrira.net.protocol.objects.LocationInfo;
import com.welrira.net.protocol.objects.FavoriteLocation;
import com.welrira.services.core.CoreService;
import com.welrira.ui.activity.menus.PointsListContextMenuDialog;
import com.welrira.ui.activity.menus.adapters.PointListAdapter;
import com.welrira.ui.activity.misc.AugmentedRealityActivity;
import com.welrira.ui.activity.misc.AugmentedRealityActivityLauncher;
import com.welrira.ui.activity.misc.CreateShortcutActivity;
import com.welrira.ui.activity.search.fragments.EditPointNameDialog.PointEditListener;
import com.welrira.ui.utils.PointListItem;
import com.welrira.ui.utils.PointListItemFactory;
import com.welrira.ui.utils.jobdialogs.JobClient;
import com.welrira.ui.utils.jobdialogs.JobExecutor;
import com.welrira.ui.utils.jobdialogs.JobListener;
import com.welrira.ui.utils.jobdialogs.LiveJobListener;
import com.welrira.ui.utils.jobdialogs.SimpleJobListener;
import com.welrira.ui.utils.ListStateUtils;
import com.welrira.view.ScreenTitle;
import com.welrira.AppConfig;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class PointsListFragment extends ListFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, PointsListContextMenuDialog.PointActionListener, PointEditListener, JobClient {
    public CoreService contextService;
    private PointItemListener listener;
    private View progressLayout;
    private TextView progressTitle;
    public ListType listType;
    /**
     * Set true when the favorites sync job starts and false when it finishes; kept across
     * recreation through the saved state.
     */
    public boolean jobScheduled;
    private Matcher filterMatcher;
    /**
     * Item count from the last build, also restored from saved state, so updateList can report
     * whether the count changed.
     */
    private int listSize;
    public ScreenTitle screenTitle;
    private View arButton;

    /**
     * Handed to the item factory for favorites lists. When a job finishes, the list is rebuilt,
     * but only while the fragment still has a core service, which is not the case after onPause.
     */
    private final LiveJobListener <RouteInfoResponse, RouteRequestJob> jobCallbacks = LiveJobListener.StrongJobListener.wrap(new SimpleJobListener() {

        @Override
        public void onSuccess(CancelableJob job) {
            //not used
        }

        @Override
        public void onDone() {
            if (contextService != null) {
                updateList();
            }
        }
    });

    public interface PointItemListener {

        void onPointSelected(PointListItem pointListItem, int index);

        void onPointDetails(PointListItem pointListItem);
    }

    /**
     * The waypoint index is not used while building the list; it is only passed back to the host
     * when an item is tapped.
     */
    public static PointsListFragment newInstance(ListType listType, int index, ArrayList <String> filterPatterns) {
        Bundle arguments = new Bundle();
        arguments.putSerializable("extra.list_type", listType);
        arguments.putInt("extra.waypoint_index", index);
        arguments.putStringArrayList("extra.filter_patterns", filterPatterns);

        PointsListFragment fragment = new PointsListFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity must implement PointItemListener, or this cast fails.
        this.listener = (PointItemListener)this.getActivity();

        Bundle arguments = this.getArguments();

        listType = (ListType)arguments.getSerializable("extra.list_type");
        List <String> filterPatterns = arguments.getStringArrayList("extra.filter_patterns");

        // A null or empty pattern list leaves filterMatcher null, which updateList treats as "show
        // everything".
        if (filterPatterns != null && !filterPatterns.isEmpty()) {
            this.filterMatcher = new MultiMatcher(filterPatterns);
        }

        if (listType == null) {
            throw new IllegalStateException();
        }

        // Restores what onSaveInstanceState wrote, turning each saved long key back into a point
        // with FixedPointLocation.fromKey.
        if (savedInstanceState != null) {
            jobScheduled = savedInstanceState.getBoolean("state.job_scheduled");
            listSize = savedInstanceState.getInt("state.list_size");

            long[] ids = savedInstanceState.getLongArray("state.requested_travel_info");
            for (long id : ids) {
                requestedTravelInfo.add(FixedPointLocation.fromKey(id));
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.points_list, container, false);

        screenTitle = (ScreenTitle)view.findViewById(R.id.screen_title);
        progressLayout = view.findViewById(R.id.search_progress_layout);
        progressTitle = (TextView)view.findViewById(R.id.search_progress_title);
        arButton = view.findViewById(R.id.ar_button);
        // Stays hidden until updateList finds items while AR is enabled.
        arButton.setVisibility(View.GONE);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ListView listView = getListView();

        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        listView.setOnScrollListener(scrollListener);
    }

    @Override
    public void onItemClick(AdapterView <?> parent, View view, int position, long id) {
        ListView listView = (ListView)parent;

        // Marks the tapped row as checked in the list.
        listView.setItemChecked(position, true);

        Adapter adapter = parent.getAdapter();
        PointListItem item = (PointListItem)adapter.getItem(position);

        if (contextService != null) {
            // Highlighted items are not added to the recent locations.
            if (!item.highlighted) {
                contextService.addRecent(item.location);
            }
        }

        // Returns -1 when no waypoint index was given.
        listener.onPointSelected(item, getArguments().getInt("extra.waypoint_index", -1));
    }

    @Override
    public boolean onItemLongClick(AdapterView <?> parent, View arg1, int position, long id) {
        Adapter adapter = parent.getAdapter();
        PointListItem item = (PointListItem)adapter.getItem(position);

        // The first flag is true only for the recent list and the second only for the favorites
        // list.
        PointsListContextMenuDialog dialog = PointsListContextMenuDialog.newInstance(listType == ListType.RECENT, listType.isFavorite(), item);

        dialog.show(getChildFragmentManager(), "navi_context_menu_dialog");
        return true;
    }

    /**
     * Needs a non-null contextService, which it uses on its first line. It picks the source list
     * by type, applies the filter, builds list items and a new adapter, updates the AR button and
     * re-applies the saved scroll position. It returns true when the item count differs from the
     * previous build, for example going from 5 to 4 items after a delete.
     */
    public boolean updateList() {
        FavoritesService fav = contextService.navigationService.settings.userLocations;
        final List <FavoriteLocation> points;

        switch (listType) {
            case RECENT:
                // Recent entries are searched with the store's own search when filtered; otherwise
                // the raw store contents are used.
                points = filterMatcher != null ? fav.search(filterMatcher) : fav.store.getLocations();
                break;
            case FAVORITE:
                points = filterMatcher != null ? fav.comparator.matchAll(fav.getAll(), filterMatcher) : fav.getAll();
                break;
            case RECEIVED:
                // Received locations come from the flagged set and are filtered the same way as
                // favorites.
                points = filterMatcher != null ? fav.comparator.matchAll(fav.getFlagged(), filterMatcher) : fav.getFlagged();
                break;
            default:
                throw new IllegalStateException();
        }

        List <PointListItem> pointListItems;
        // Only favorites get distance items. Those items receive the set of points with requested
        // travel time and the job callbacks, so finished travel-time jobs trigger another rebuild.
        if (listType.isFavorite()) {
            pointListItems = new PointListItemFactory(contextService).fromPointsWithDistance(points, requestedTravelInfo, this.getResources(), jobCallbacks, contextService);
        } else {
            pointListItems = new PointListItemFactory(contextService).fromPoints(points);
        }
        int listSize = pointListItems.size();
        boolean listRefreshed = this.listSize != listSize;
        this.listSize = listSize;
        PointListAdapter adapter = new PointListAdapter(contextService, pointListItems, contextService.drawableFactory);
        setListAdapter(adapter);

        if (AppConfig.arEnabled) {
            if (pointListItems.isEmpty()) {
                arButton.setVisibility(View.GONE);
            } else {
                arButton.setVisibility(View.VISIBLE);
                // The click handler keeps this exact list, so AR opens with the items that were
                // current when the list was built.
                final List <PointListItem> arItems = pointListItems;
                arButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LocationInfo location = contextService.locationService.getLastInfo();
                        FragmentActivity activity = getActivity();
                        // AR starts only if the last known location passes the accuracy check.
                        if (AugmentedRealityActivity.checkAccuracy(activity, location)) {
                            AugmentedRealityActivityLauncher.start(activity, arItems);
                        }
                    }
                });
            }
        }

        // Re-applies the position last saved by the scroll listener to the list that now uses the
        // new adapter.
        ListStateUtils.restoreListState(this.getListView(), scrollState);

        return listRefreshed;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("state.job_scheduled", jobScheduled);
        // Saving the count lets the first build after restore compare against the old count.
        outState.putInt("state.list_size", listSize);

        // Points are stored as raw longs because the Bundle holds long arrays. onCreate turns
        // them back with FixedPointLocation.fromKey.
        long[] ids = new long[requestedTravelInfo.size()];
        int i = 0;
        for (FixedPointLocation id : requestedTravelInfo) {
            ids[i++] = id.toKey();
        }
        outState.putLongArray("state.requested_travel_info", ids);
    }

    @Override
    public void onDestroy() {
        listener = null;
        super.onDestroy();
    }

    // input modal dialogs
    @Override
    public void onPointChanged(FavoriteLocation point) {
        // Reached from EditPointNameDialog and from the DELETE menu action.
        updateList();
        synchronizeFavorites();
    }

    private final AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView arg0, int arg1) {
            // Saves the position only when the scroll state changes, not on every scroll step.
            ListStateUtils.saveListState(PointsListFragment.this.getListView(), scrollState);
        }

        @Override
        public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
            //not used
        }
    };

    /**
     * Shared by the scroll listener, which writes it, and updateList, which reads it. It lives
     * only in memory and is not written to the saved state.
     */
    private final Bundle scrollState = new Bundle();

    public static enum ListType {
        RECENT, FAVORITE, RECEIVED;

        public boolean isFavorite() {
            return this == FAVORITE;
        }
    }

    /**
     * Points whose travel time the user asked for through the context menu. The set is passed to
     * the item factory and saved as long keys.
     */
    private final Set <FixedPointLocation> requestedTravelInfo = new HashSet <FixedPointLocation>();

    @Override
    public boolean onActionSelected(PointsListContextMenuDialog.Action action, final PointListItem item) {
        if (contextService != null) {
            switch (action) {
                case CHECK_TRAVEL_TIME:
                    // Adds the item's point to the requested set, then rebuilds so the new travel
                    // info can be shown.
                    requestedTravelInfo.add(FixedPointLocation.fromLocation(item.location.location.getLocation()));
                    updateList();
                    break;
                case EDIT_NAME:
                    // Opened with deleting turned off and through the child fragment manager, so
                    // the dialog reports back to this fragment as its parent.
                    EditPointNameDialog.newInstance(item.location, false).show(getChildFragmentManager(), "edit_point_name_dialog");
                    break;
                case DELETE:
                    // Recent entries are not deleted from this menu. Elsewhere, the store gets a
                    // null name, as the dialog's delete button does, and the result goes through
                    // onPointChanged.
                    if (listType != ListType.RECENT) {
                        onPointChanged(contextService.navigationService.settings.userLocations.add(item.location, null));
                    }
                    break;
                case CREATE_SHORTCUTS:
                    FavoriteLocation location = item.location;
                    // Passes the location to the store before starting the shortcut screen.
                    contextService.navigationService.settings.userLocations.add(location);

                    CreateShortcutActivity.start(getActivity(), location);
                    break;
                case DETAILS:
                    listener.onPointDetails(item);
                    break;
                case SHARE:
                    // Sharing starts only while the fragment is resumed and visible.
                    if (isResumed() && isVisible()) {
                        SharePointOptions.SHARE.perform(getActivity(), item.location);
                    }
                    break;
            }

            return true;
        }

        return false;
    }

    /**
     * Only the favorites list starts a sync job. Because this fragment is passed as the client,
     * the executor calls showProgress and getListener on it.
     */
    public void synchronizeFavorites() {
        if (listType == ListType.FAVORITE) {
            JobExecutor jobExecutor = contextService.jobExecutor;
            jobScheduled = true;
            jobExecutor.executeForTitled(new ListenerNotifyJob(contextService.navigationService), this, getString(R.string.synchronizing_data));
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Unregisters from the job executor and clears the core service. After that, jobCallbacks
        // stops rebuilding the list.
        CoreService service = contextService;
        if (service != null) {
            JobExecutor jobExecutor = service.jobExecutor;
            if (jobExecutor != null) {
                jobExecutor.unregister(this);
            }
        }

        contextService = null;
    }

    // DIALOG COMMONS CALLBACK
    @Override
    public <V, T extends CancelableJob <V>> JobListener getListener(T job) {
        // Only the sync job gets a listener: it hides the progress view, clears jobScheduled and
        // rebuilds the list. Any other job gets null.
        if (job instanceof ListenerNotifyJob) {
            return new SimpleJobListener <Void, ListenerNotifyJob>() {

                @Override
                public void onDone() {
                    progressLayout.setVisibility(View.GONE);
                    jobScheduled = false;
                    updateList();
                }
            };
        }

        return null;
    }

    // DIALOG COMMONS CALLBACK
    @Override
    public <V, T extends CancelableJob <V>> void showProgress(String title, boolean showProgressBar, T job) {
        // Shows the progress view and title only when a progress bar is asked for.
        if (showProgressBar) {
            progressLayout.setVisibility(View.VISIBLE);
            progressTitle.setText(title);
        }
    }
}

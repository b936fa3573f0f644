/*
 * Hosts a PointsListFragment built from the intent extras that createIntent writes. Once the
 * context service binds, the activity hands the service to the fragment, titles it by list type
 * and refreshes the list unless a sync job is scheduled. Point taps return through
 * PointItemListener. When the activity was started for a result, the choice goes back as a
 * FavoriteLocationResult, which parseSelectedPoint reads; otherwise a map search around the point
 * opens.
 */
package com.welrira.ui.activity.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.welrira.Orange.R;
import com.welrira.services.context.ContextService;
import com.welrira.ui.activity.core.BaseActivity;
import com.welrira.ui.activity.map.MapSearchResults;
import com.welrira.ui.activity.map.MapViewActivity;
import com.welrira.ui.activity.search.fragments.PointsListFragment;
import com.welrira.ui.activity.search.fragments.FavoritesOpenRunnable;
import com.welrira.ui.utils.PointListItem;
import com.welrira.util.FavoriteLocationResult;
import com.welrira.utils.freesearch.QueryBuilder;

import java.util.ArrayList;
import java.util.Arrays;

public class PointsListFragmentActivity extends BaseActivity implements PointsListFragment.PointItemListener {
	/**
	 * These extra keys are written and read only inside this class, so writers and readers must
	 * change together.
	 */
	private static final String SELECT_POINT_extra = "com.welrira.ui.activity.search.result.SELECT_POINT";
	private static final String LIST_TYPE_extra = "extra.list_type";
	private static final String WAYPOINT_INDEX_extra = "extra.waypoint_index";
	private static final String FILTER_PATTERNS_extra = "extra.filter_patterns";

	/**
	 * Set in onCreate, either found again after recreation or newly created; onServiceBound
	 * dereferences it.
	 */
	private PointsListFragment fragment;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.points_fragment_activity);
		final FragmentManager fragmentManager = this.getSupportFragmentManager();
		this.fragment = (PointsListFragment)fragmentManager.findFragmentById(R.id.fragment_container);
		// The fragment is built only on a fresh start. After recreation the fragment manager
		// restores it, and the extras are not read again.
		if (this.fragment == null) {
			final Intent intent = this.getIntent();
			final PointsListFragment.ListType listType = (PointsListFragment.ListType)intent.getSerializableExtra(PointsListFragmentActivity.LIST_TYPE_extra);
			// Defaults to -1 if the extra is missing.
			final int waypointIndex = intent.getIntExtra(PointsListFragmentActivity.WAYPOINT_INDEX_extra, -1);
			final String[] filterPatterns = intent.getStringArrayExtra(PointsListFragmentActivity.FILTER_PATTERNS_extra);
			// The pattern array is copied into an ArrayList, or stays null when no patterns were
			// given, as with the three-argument createIntent.
			this.fragment = PointsListFragment.newInstance(listType, waypointIndex, filterPatterns != null ? new ArrayList<>(Arrays.asList(filterPatterns)) : null);
			fragmentManager.beginTransaction().add(R.id.fragment_container, this.fragment).commit();
		}
	}

	// Hands the service to the fragment and sets up its title bar for the shown list type.
	@Override
	protected void onServiceBound(final boolean fresh, final ContextService contextService) {
		super.onServiceBound(fresh, contextService);
		final PointsListFragment fragment = this.fragment;
		fragment.contextService = contextService;
		// Silent unless a favourites sync is scheduled, whose progress is then shown again.
		contextService.jobExecutor.resumeFor(fragment, !fragment.jobScheduled);
		// Only FAVORITE keeps the right icon, a plus whose press runs FavoritesOpenRunnable.
		// RECEIVED and RECENT hide it, and any other type leaves the title bar unchanged.
		switch (fragment.listType) {
		case FAVORITE:
			fragment.screenTitle.setCaption(R.string.my_points);
			fragment.screenTitle.setIconRight(R.drawable.screen_title_plus);
			fragment.screenTitle.setPressedIconRight(new FavoritesOpenRunnable(fragment));
			break;
		case RECEIVED:
			fragment.screenTitle.setCaption(R.string.monapi_received);
			fragment.screenTitle.setIconRightVisibility(View.GONE);
			break;
		case RECENT:
			fragment.screenTitle.setCaption(R.string.route_point_ss_recent);
			fragment.screenTitle.setIconRightVisibility(View.GONE);
			break;
		default:
			break;
		}
		if (!fragment.jobScheduled) {
			fragment.updateList();
		}
	}

	@Override
	public final void onPointDetails(final PointListItem item) {
		// The item's location becomes the query reference, and the item is wrapped in
		// MapSearchResults for the map screen.
		final QueryBuilder queryBuilder = new QueryBuilder();
		queryBuilder.reference = item.location;
		this.startActivity(MapViewActivity.createSearchResultsIntent(this, queryBuilder.toQueryParams(), new MapSearchResults(item)));
	}

	@Override
	public final void onPointSelected(final PointListItem item, final int waypointIndex) {
		// getCallingActivity is non-null only when the activity was started for a result. The
		// waypoint index and location then go back with RESULT_OK before the activity finishes.
		if (this.getCallingActivity() != null) {
			final FavoriteLocationResult result = new FavoriteLocationResult(waypointIndex, item.location);
			this.setResult(RESULT_OK, new Intent().putExtra(PointsListFragmentActivity.SELECT_POINT_extra, result));
			this.finish();
		} else
			this.onPointDetails(item);
	}

	public static Intent createIntent(final Context context, final PointsListFragment.ListType listType, final int waypointIndex) {
		// Passes null patterns, which onCreate forwards to the fragment as a null list.
		return PointsListFragmentActivity.createIntent(context, listType, waypointIndex, null);
	}

	public static Intent createIntent(final Context context, final PointsListFragment.ListType listType, final int waypointIndex,
			final String[] containsPatterns) {
		// The ListType enum is stored as a Serializable, which matches getSerializableExtra in
		// onCreate.
		return new Intent(context, PointsListFragmentActivity.class)
		.putExtra(PointsListFragmentActivity.LIST_TYPE_extra, listType)
		.putExtra(PointsListFragmentActivity.WAYPOINT_INDEX_extra, waypointIndex)
		.putExtra(PointsListFragmentActivity.FILTER_PATTERNS_extra, containsPatterns);
	}

	public static FavoriteLocationResult parseSelectedPoint(final Intent intent) {
		// Returns null when the intent carries no selection extra.
		return intent.getParcelableExtra(PointsListFragmentActivity.SELECT_POINT_extra);
	}
}

/*
 * Shows free-search results over a map in two linked views: a list, and a sliding panel whose
 * pager holds one page per result. Results come from the arguments or from saved state in
 * onCreate, and the views are built once in onCreateView. onServiceAvailable then wires the
 * listeners and makes the first selection, so it needs both the views and the host in place. A
 * selection goes through selectPage to the pager; onPageSelected attaches that page's header and
 * scroll view to the panel, updates the arrows and photo, and hands the chosen result to the host
 * as its reference. The results field feeds the list adapter, the pager adapter, the arrows and
 * the host, and showResults replaces it and rebuilds both adapters.
 */
package com.welrira.ui.activity.map.fragments;

import android.app.Activity;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ScrollView;

import com.welrira.AppConfig;
import com.welrira.Flavor;
import com.welrira.Orange.R;
import com.welrira.datamodel.maps.Bounds;
import com.welrira.datamodel.maps.compact.PointPair;
import com.welrira.net.protocol.objects.FavoriteLocation;
import com.welrira.net.protocol.objects.ContentHash;
import com.welrira.net.protocol.objects.LocationInfo;
import com.welrira.services.core.CoreService;
import com.welrira.services.core.RoutePlanCache;
import com.welrira.services.core.logs.ClientEventLogger;
import com.welrira.services.core.logs.LogCategory;
import com.welrira.ui.activity.core.BaseActivity;
import com.welrira.ui.activity.core.ServiceAwareFragment;
import com.welrira.ui.activity.map.MapSearchContext;
import com.welrira.ui.activity.map.MapSearchResults;
import com.welrira.ui.activity.map.fragments.point.BasePointFragment;
import com.welrira.ui.activity.map.fragments.point.PointPagerAdapter;
import com.welrira.ui.activity.map.fragments.point.SlidingHeader;
import com.welrira.ui.activity.menus.adapters.PointListAdapter;
import com.welrira.ui.activity.misc.AugmentedRealityActivity;
import com.welrira.ui.activity.misc.AugmentedRealityActivityLauncher;
import com.welrira.ui.activity.search.SearchFragment;
import com.welrira.ui.utils.ListStateUtils;
import com.welrira.ui.utils.PointListItem;
import com.welrira.utils.DataChunkParcelable;
import com.welrira.utils.Formatter;
import com.welrira.utils.freesearch.QueryParams;
import com.welrira.view.sliding.panel.NaviSlidingPanel;
import com.welrira.view.sliding.panel.PhotoProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Acts as the pager's page listener, as host for the point pages, as listener for panel state, and
 * as the panel's photo source.
 */
public class MapSearchFragment extends SearchFragment implements ViewPager.OnPageChangeListener, BasePointFragment.Host, NaviSlidingPanel.StateListener, PhotoProvider {

	/**
	 * Argument keys, filled by newArguments.
	 */
	public static final String EXTRA_RESULTS = "extra.results";
	public static final String EXTRA_REFERENCE = "extra.reference";
	/**
	 * Saved-state keys, read back in onCreate and applied in onCreateView.
	 */
	private static final String STATE_RESULTS = "state.results";
	private static final String STATE_LIST_VISIBILITY = "state.list_visibility";
	private static final String STATE_PANEL_STATE = "state.panel_state";
	private static final String STATE_CURRENT_ITEM = "state.current_item";
	private static final String EXTRA_SELECTED_INDEX = "extra.selected_index";

	/**
	 * Every view reads its items from this result set, and showResults swaps it out.
	 */
	public MapSearchResults results;
	/**
	 * Kept so that onResume can restore the list's scroll position; onDetach clears it.
	 */
	private Bundle savedState;
	/**
	 * Posts to this handler run after the current message, once the list has been laid out.
	 */
	private final Handler handler = new Handler(Looper.myLooper());
	private final Runnable scrollRestoreTask = new Runnable() {
		@Override
		public final void run() {
			// Applies the scroll state that onSaveInstanceState stored through
			// ListStateUtils.saveListState.
			ListStateUtils.restoreListState(listView, savedState);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		savedState = savedInstanceState;
		// The activity must implement MapSearchFragmentHost, or this cast throws
		// ClassCastException.
		host = (MapSearchFragmentHost) getActivity();

		// On recreation the saved results and view state take precedence over the arguments.
		if (savedInstanceState != null) {
			results = savedInstanceState.getParcelable(STATE_RESULTS);
			listVisibility = savedInstanceState.getInt(STATE_LIST_VISIBILITY);
			panelState = savedInstanceState.getString(STATE_PANEL_STATE);
			currentItem = savedInstanceState.getInt(STATE_CURRENT_ITEM);
		}
		else {
			results = getArguments().getParcelable(EXTRA_RESULTS);
		}
		// The reference point is not saved in state, so it is always read from the arguments, even
		// after recreation.
		referencePoint = FavoriteLocation.fromStorage(DataChunkParcelable.readFromBundle(getArguments(), EXTRA_REFERENCE));
	}

	@Override
	public void onDestroy() {
		RoutePlanCache routePlanCache;
		// Only a running service exposes its route plan cache; plans under profile 2 are dropped
		// before the host link is cleared.
		if (serviceHost != null && serviceHost.isRunning()) {
			routePlanCache = serviceHost.routePlanCache;
		}
		else {
			routePlanCache = null;
		}
		if(routePlanCache != null) {
			routePlanCache.removeByProfile(2);
		}
		host = null;
		super.onDestroy();
	}

	/**
	 * Set in onServiceAvailable; reloadList and showResults log through it, so they must run after
	 * that call.
	 */
	private ClientEventLogger logger;

	private MapSearchFragmentHost host;

	private View rootView;

	private ListView listView;

	private View trackingButton, arButton;

	private View searchEditor;

	private NaviSlidingPanel slidingPanel;

	private ViewPager pager;

	private PointPagerAdapter pagerAdapter;

	private ArrayAdapter<PointListItem> adapter;

	/**
	 * These three snapshot view state; onSaveInstanceState reads them from the views and
	 * onCreateView applies them again.
	 */
	private int listVisibility;

	private String panelState;

	private int currentItem;

	private FavoriteLocation referencePoint;

	/**
	 * True only when the view was built without saved state; onServiceAvailable then centres the
	 * map on the current page.
	 */
	private boolean initialSelection;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A view built earlier is returned unchanged, which keeps its adapters and listeners.
		if (rootView != null) {
			return rootView;
		}

		rootView = inflater.inflate(R.layout.map_search_fragment, container, false);

		listView = (ListView) rootView.findViewById(android.R.id.list);
		trackingButton = rootView.findViewById(R.id.tracking_button);
		arButton = rootView.findViewById(R.id.ar_button);
		searchEditor = rootView.findViewById(R.id.search_editor_with_shortcuts);

		slidingPanel = (NaviSlidingPanel) rootView.findViewById(R.id.sliding_panel);
		pager = (ViewPager) rootView.findViewById(R.id.pager);

		rootView.findViewById(R.id.search_shadow).setVisibility(View.VISIBLE);

		setupViews(rootView);
		// The list shows on a fresh start, and after a restore only if it was visible before.
		setListVisible(savedInstanceState == null || listVisibility == View.VISIBLE);
		arButton.setVisibility(Flavor.ORANGE.orange ? View.VISIBLE : View.GONE);
		slidingPanel.setStateListener(this);
		slidingPanel.setPhotoDataProvider(this);
		pager.addOnPageChangeListener(this);
		// The pager needs its adapter before a saved or preselected page can be set.
		setupPager();

		if (savedInstanceState != null) {
			if (!results.results.isEmpty()) {
				// setCurrentItem does not fire onPageSelected when the pager is already on that
				// page, so the callback is invoked directly to attach the header and report the
				// selection.
				if (pager.getCurrentItem() != currentItem) {
					pager.setCurrentItem(currentItem);
				}
				else {
					onPageSelected(currentItem);
				}
			}
			// panelState comes from getStateToken and must match a State constant name, or valueOf
			// throws.
			slidingPanel.applyState(NaviSlidingPanel.State.valueOf(panelState), false);
		}
		else {
			initialSelection = true;
			// -1 means no page was preselected and the panel stays hidden; any other index opens
			// that page with the list closed.
			int selectedIndex = getSelectedIndexArgument();
			if (selectedIndex != -1) {
				pager.setCurrentItem(selectedIndex);
				updateViewVisibility(false);
			}
			else {
				slidingPanel.setState(NaviSlidingPanel.State.HIDDEN);
			}
		}
		return rootView;
	}

	@Override
	public final PointListItem getPointItem(int index) {
		int count;
		MapSearchResults results = this.results;
		if (results != null) {
			count = Collections.unmodifiableList(results.results).size();
		}
		else {
			count = 0;
		}
		return (count > index && index != -1) ? Collections.unmodifiableList(results.results).get(index) : null;
	}

	/**
	 * Throws NullPointerException for a null query or result set. The flag passed to the base
	 * overload is true only when no results came back for non-blank text: "cafe" with zero results
	 * gives true, while an empty query gives false.
	 */
	public static Bundle newArguments(QueryParams query, MapSearchResults results, FavoriteLocation reference, int selectedIndex) {
		if (query == null || results == null) {
			throw new NullPointerException();
		}
		Bundle args = newArguments(query, results.results.isEmpty() && Formatter.isNotBlank(query.query));
		args.putParcelable(EXTRA_RESULTS, results);
		args.putParcelable(EXTRA_REFERENCE, DataChunkParcelable.fromBuilder(reference));
		// Stores -1 when no page should be preselected.
		args.putInt(EXTRA_SELECTED_INDEX, selectedIndex);
		return args;
	}

	private int getSelectedIndexArgument() {
		return getArguments().getInt(EXTRA_SELECTED_INDEX, -1);
	}

	@Override
	public final boolean hasTrip() {
		// Reports a trip only when the base class does and no results are listed.
		return super.hasTrip() && results.results.isEmpty();
	}

	@Override
	public final void onServiceAvailable(final CoreService service) {
		super.onServiceAvailable(service);

		// Must be set before reloadList, which logs.
		this.logger = ClientEventLogger.getInstance();

		// Each tap first tells the host through onSearchOpened that search is in use.
		showListButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				host.onSearchOpened();
				updateViewVisibility(true);
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				host.onSearchOpened();
				selectItemAndExpand(position);
			}
		});
		rootView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public final boolean onTouch(View v, MotionEvent event) {
				if (host != null) {
					host.onSearchOpened();
				}
				// The touch is consumed only when dismissShortcuts closed the shortcuts or the
				// list.
				return dismissShortcuts();
			}
		});
		trackingButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				host.onSearchOpened();
				// Search is closed only while the fragment is resumed.
				if (isResumed()) {
					host.onSearchClosed();
				}
			}
		});
		arButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				host.onSearchOpened();

				final LocationInfo locationInfo = service.locationService.getLastInfo();
				// AR opens only if the last location passes the accuracy check.
				if (AugmentedRealityActivity.checkAccuracy(getActivity(), locationInfo)) {
					AugmentedRealityActivityLauncher.start(getActivity(), Collections.unmodifiableList(results.results));
				}
			}
		});

		// Passing false keeps an existing adapter and only refills it, as happens after the view
		// is reused.
		reloadList(service, false);
		// A single result is selected and expanded at once; otherwise the list stays open only if
		// it was already visible and there are results.
		if (results.results.size() == 1) {
			selectItemAndExpand(0);
		}
		else {
			updateViewVisibility(listLayout.getVisibility() == View.VISIBLE && !results.results.isEmpty());
		}
		if (!results.results.isEmpty()) {
			int currentPage = pager.getCurrentItem();
			// The panel expands only on the first show with a preselected index, and only then is
			// the map centred on the page.
			selectPage(currentPage, initialSelection && getSelectedIndexArgument() != -1, false);
			if (initialSelection) {
				showPointOnMap(currentPage);
			}
		}

		host.showSearchResults(null, results, referencePoint);

		// Child pages created before the service was ready get the service forwarded to them.
		List<Fragment> fragments = getChildFragmentManager().getFragments();

		if (fragments != null) {
			for (Fragment fragment : fragments) {
				if (fragment instanceof ServiceAwareFragment) {
					((ServiceAwareFragment) fragment).onServiceAvailable(service);
				}
			}

		}
	}

	private void showPointOnMap(int position) {
		FavoriteLocation location = results.getResult(position);
		// Bounds built from one point let the host fit the map to that result alone.
		Bounds.BoundsBuilder bounds = new PointPair.GeodeticBounds();
		bounds.extend(location.location.getLocation());
		host.setRoute(bounds.build());
	}

	@Override
	public final void setShortcutsVisible(boolean visible) {
		super.setShortcutsVisible(visible);
		if (visible) {
			// Shortcuts and the list never show together.
			updateViewVisibility(false);
		}
	}

	private void setListBottomMargin(boolean isKeyboardShowing) {
		if (isResumed()) {
			final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) searchEditor.getLayoutParams();

			params.bottomMargin = getResources().getDimensionPixelSize(isKeyboardShowing ? R.dimen.navi_search_fragment_on_map_bottom_margin_keyboard : R.dimen.navi_search_fragment_on_map_bottom_margin);
			searchEditor.setLayoutParams(params);
		}
	}

	/**
	 * With reload set, or when there is no adapter yet, builds a new adapter over a copy of the
	 * items; otherwise clears the existing adapter and refills it in place.
	 */
	private void reloadList(CoreService service, boolean reload) {
		final List<PointListItem> items = Collections.unmodifiableList(results.results);

		logger.log(LogCategory.SEARCH, "SearchOverlay", "reloading list with %d items", items.size());
		if (adapter == null || reload) {
			listView.setAdapter(null);

			adapter = new PointListAdapter(service, new ArrayList<>(items), service.drawableFactory);
			listView.setAdapter(adapter);

			handler.post(new Runnable() {
				@Override
				public final void run() {
					// After layout, when the list is visible and holds more than one item but
					// measures shorter than one preferred row height, notifyDataSetChanged forces
					// it to lay out again; a missing height attribute reads as 0.
					TypedValue tv = new TypedValue();
					int[] actionBarSizeAttr = new int[] { android.R.attr.listPreferredItemHeight };

					Activity activity = getActivity();
					if (activity != null) {
						TypedArray a = activity.obtainStyledAttributes(tv.resourceId, actionBarSizeAttr);
						final int pixelSize = a.getDimensionPixelSize(0, 0);
						a.recycle();

						if (adapter.getCount() > 1 && listView.getMeasuredHeight() < pixelSize && listLayout.getVisibility() == View.VISIBLE) {
							adapter.notifyDataSetChanged();
						}
					}
				}
			});

		}
		else {
			adapter.clear();
			adapter.addAll(items);
		}
		// The show-list button appears only when there are results.
		showListButton.setVisibility(items.isEmpty() ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (savedState != null) {
			// Posted so that the scroll restore runs after the list has been laid out.
			handler.post(scrollRestoreTask);
		}
	}

	@Override
	public final boolean dismissShortcuts() {
		// If shortcuts were dismissed or the list was open, the selection is cleared and the panel
		// hidden; selectItemAndExpand acts only while resumed.
		final boolean recentsShown = super.dismissShortcuts() || isListShown();

		if (recentsShown) {
			selectItemAndExpand(-1);
		}
		return recentsShown;
	}

	@Override
	public final void resetQuery(CoreService service) {
		super.resetQuery(service);
		// Showing an empty result set with an empty query hides the panel and closes the list.
		showResults(service, new QueryParams(""), MapSearchResults.empty(), referencePoint);
	}

	@Override
	public final void runSearchFromState() {
		// Without a reference from the host the search is skipped entirely.
		FavoriteLocation favoriteLocation = host.getReference();
		if (favoriteLocation != null) {
			freeSearch.reference = favoriteLocation;
			super.runSearchFromState();
		}
	}

	/**
	 * The list and the shortcut buttons are mutually exclusive. The show-list button also stays
	 * gone when there are no results, and the AR button stays gone while AppConfig.arEnabled is
	 * false. The host mode and the panel are changed only while resumed, and the list scrolls to
	 * the pager's page so that both views agree.
	 */
	private void updateViewVisibility(boolean isListVisible) {
		setListVisible(isListVisible);
		int shortcutVisibility = isListVisible ? View.GONE : View.VISIBLE;

		showListButton.setVisibility(results.results.isEmpty() ? View.GONE : shortcutVisibility);
		trackingButton.setVisibility(shortcutVisibility);
		arButton.setVisibility(!AppConfig.arEnabled ? View.GONE : shortcutVisibility);

		if (isListVisible) {
			hideKeyboard();
			setListBottomMargin(false);
		}
		if (isResumed()) {
			host.setSearchMode(isListVisible);
			if (isListVisible) {
				slidingPanel.setState(NaviSlidingPanel.State.HIDDEN);
				listView.setSelection(pager.getCurrentItem());
			}
		}
	}

	@Override
	public final void onEditorTouched() {
		super.onEditorTouched();
		// The keyboard is expected after this touch, so the editor is raised and the selection and
		// panel are cleared.
		setListBottomMargin(true);
		selectItemAndExpand(-1);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// If the view was never built, the values loaded in onCreate are saved again unchanged.
		if (rootView != null) {
			listVisibility = listLayout.getVisibility();
			panelState = slidingPanel.getStateToken();
			currentItem = pager.getCurrentItem();
		}
		outState.putParcelable(STATE_RESULTS, results);
		outState.putInt(STATE_LIST_VISIBILITY, listVisibility);
		outState.putString(STATE_PANEL_STATE, panelState);
		outState.putInt(STATE_CURRENT_ITEM, currentItem);
		ListStateUtils.saveListState(listView, outState);

		super.onSaveInstanceState(outState);
	}

	/**
	 * The results are shown on the map, not as the list, while the list is hidden.
	 */
	public final boolean isMapMode() {
		return listLayout.getVisibility() != View.VISIBLE;
	}

	@Override
	public final boolean isBackHandled() {
		// Back first collapses an expanded panel; if the panel was not expanded, it reopens a
		// hidden list when there are results, and only otherwise defers to the base class. The
		// first two cases return true.
		boolean result = true;
		final NaviSlidingPanel panel = this.slidingPanel;
		boolean collapsed;
		if (panel.state == NaviSlidingPanel.State.EXPANDED) {
			panel.setState(NaviSlidingPanel.State.COLLAPSED);
			collapsed = true;
		}
		else {
			collapsed = false;
		}
		if (!collapsed) {
			if (!results.results.isEmpty() && !isListShown()) {
				updateViewVisibility(true);
			}
			else {
				result = super.isBackHandled();
			}
		}
		return result;
	}

	private boolean isListShown() {
		return listLayout.getVisibility() == View.VISIBLE;
	}

	@Override
	public final void showResults(CoreService service, QueryParams query, MapSearchResults results, FavoriteLocation location) {

		// Zero results leave the list closed and the panel hidden. One result selects page 0,
		// expands the panel and keeps the list closed. Several results select page 0 without
		// expanding and open the list. For any non-empty set the map is centred on the first
		// result.
		logger.log(LogCategory.SEARCH, "SearchOverlay", "%d new results received", Collections.unmodifiableList(results.results).size());
		this.results = results;
		reloadList(service, true);

		slidingPanel.setState(NaviSlidingPanel.State.HIDDEN);

		setupPager();

		boolean singleResult = false;
		boolean openList = false;
		if (!results.results.isEmpty()) {
			singleResult = results.results.size() == 1;
			showPointOnMap(0);
			selectPage(0, singleResult, false);
			openList = !singleResult;
		}
		updateViewVisibility(openList);

		super.showResults(service, query, results,location);
	}

	private void setupPager() {
		// A new adapter is built each time, taking the search context and index range from the
		// host.
		pagerAdapter = new PointPagerAdapter(getChildFragmentManager(), Collections.unmodifiableList(results.results), host.getSearchContext(), host.getFirstIndex(), host.getLastIndex());
		pager.setAdapter(pagerAdapter);
		updatePagerArrows(pager.getCurrentItem());
	}

	private void requestLayoutSafely() {
		// isAdded is checked again when the runnable runs, because the fragment can detach after
		// posting.
		if (isAdded()) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public final void run() {
					if (isAdded()) {
						rootView.requestLayout();
					}
				}
			});
		}
	}

	@Override
	public final void onExpanded() {
		// The flag stays true while the panel is expanded; onPageScrolled gives headers its
		// negation.
		pagerAdapter.invalidated = true;
		requestLayoutSafely();
	}

	@Override
	public final void onCollapsed() {
		pagerAdapter.invalidated = false;
		requestLayoutSafely();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		final PointPagerAdapter pagerAdapter = this.pagerAdapter;
		// During a swipe every created page header is set to match the panel: not expanded while
		// the panel is expanded, and expanded otherwise.
		for (int i = 0; i < pagerAdapter.pageFragments.size(); i++) {
			SlidingHeader header = pagerAdapter.pageFragments.valueAt(i).getHeader();
			if (header != null) {
				header.setExpanded(!pagerAdapter.invalidated, false);
			}
		}
	}

	@Override
	public void onPageSelected(int position) {
		// Resets the panel's touch tracking flags before switching pages.
		slidingPanel.touchState.settling = slidingPanel.touchState.touching = slidingPanel.touchState.pendingNotify = false;
		BasePointFragment page = pagerAdapter.getPageFragment(position);
		// A page that is not created yet is attached later, through setupHeader, when it reports
		// in.
		if (page != null) {
			attachPage(position, page.getHeader(), page.getScrollView());
		}
		notifyItemSelected(position);
		updatePagerArrows(position);
	}

	public final void selectPage(int position, boolean expand, boolean hasPhoto) {
		// -1 hides the panel and clears the host's reference.
		if (position == -1) {
			slidingPanel.setState(NaviSlidingPanel.State.HIDDEN);
			notifyItemSelected(position);
		}
		else {
			boolean onPageSelectedCalled;
			// A page change goes through the pager and its onPageSelected callback; on the same
			// page the callback is called directly.
			if (pager.getCurrentItem() != position) {
				onPageSelectedCalled = false;
				pager.setCurrentItem(position, true);
			}
			else {
				onPageSelected(position);
				onPageSelectedCalled = true;
			}
			if (expand) {
				final NaviSlidingPanel panel = this.slidingPanel;
				// Fully expands only for a photo on the current page; otherwise the panel becomes
				// COLLAPSED unless it is already EXPANDED. For example, expand true, no photo and
				// a HIDDEN panel give COLLAPSED.
				boolean expandFully = hasPhoto && onPageSelectedCalled;
				panel.setState(expandFully ? NaviSlidingPanel.State.EXPANDED
						: panel.state != NaviSlidingPanel.State.EXPANDED ? NaviSlidingPanel.State.COLLAPSED : panel.state);
			}
		}
	}

	private void attachPage(int position, SlidingHeader header, ScrollView pointView) {
		final NaviSlidingPanel panel = this.slidingPanel;
		// The panel's layout listener moves from the old header to the new one, so that only the
		// current header drives the panel.
		if (panel.pointListener != null) {
			panel.pointListener.getHeaderView().removeOnLayoutChangeListener(panel);
		}
		panel.pointListener = header;
		panel.scrollView = pointView;
		header.setExpanded(panel.state != NaviSlidingPanel.State.EXPANDED, false);
		header.getHeaderView().addOnLayoutChangeListener(panel);
		// The peek height is recomputed only once the panel has a size.
		if (panel.getWidth() > 0 && panel.getHeight() > 0) {
			panel.updatePeekHeight(true);
		}
		updatePhoto(position);
	}

	private void selectItemAndExpand(int position) {
		// Has no effect unless resumed; -1 hides the panel and clears the reference.
		if (isResumed()) {
			updateViewVisibility(false);
			selectPage(position, true, false);
		}
	}

	private void notifyItemSelected(int position) {
		// The host's reference becomes the result at that position, or null for -1.
		host.setReference(position != -1 ? results.getResult(position) : null);
	}

	@Nullable
	private ContentHash getPhotoPoint(int position) {
		// Null when the adapter or page is missing, or when the page has no point info.
		final BasePointFragment page = pagerAdapter != null ? pagerAdapter.getPageFragment(position) : null;
		return page != null ? page.getPointInfo() : null;
	}

	private void updatePhoto(int position) {
		ContentHash photo = getPhotoPoint(position);
		CoreService service = ((BaseActivity) getActivity()).getContextService();
		// The panel receives null when there is no photo or no service.
		Uri file = photo != null && service != null ? service.placeFinder.getLocalUri(photo) : null;
		slidingPanel.setPhoto(file);
	}

	@Override
	public final void refresh() {
		updatePhoto(pager.getCurrentItem());
	}

	@Override
	public final void setupHeader(int position, SlidingHeader header, ScrollView scrollView) {
		// Pages report their headers when created; only the current page is attached.
		if (pager.getCurrentItem() == position) {
			attachPage(position, header, scrollView);
		}
	}

	@Override
	public final void collapse() {
		slidingPanel.toggleState();
	}

	private void updatePagerArrows(int position) {
		final NaviSlidingPanel panel = this.slidingPanel;
		// With 3 results, page 0 hides the left arrow and page 2 hides the right arrow; a single
		// result hides both. INVISIBLE keeps the space the arrows take.
		final boolean hasPrev = position > 0;
		final boolean hasNext = position < results.results.size() - 1;

		panel.leftArrow.setVisibility(hasPrev ? View.VISIBLE : View.INVISIBLE);
		panel.rightArrow.setVisibility(hasNext ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	public final boolean hasPhoto() {
		return getPhotoPoint(pager.getCurrentItem()) != null;
	}

	@Override
	public final boolean isExpanded() {
		return slidingPanel.state == NaviSlidingPanel.State.EXPANDED;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Once cleared, a later onResume no longer restores the scroll position.
		if (savedState != null) {
			savedState = null;
		}
	}

	/**
	 * Must be implemented by the activity, which onCreate casts to this type.
	 */
	public interface MapSearchFragmentHost extends SearchHost {

		void setRoute(Bounds bounds);

		void setReference(FavoriteLocation location);

		void setSearchMode(boolean visible);

		int getFirstIndex();

		int getLastIndex();

		FavoriteLocation getReference();

		void onSearchClosed();

		MapSearchContext getSearchContext();

	}

}

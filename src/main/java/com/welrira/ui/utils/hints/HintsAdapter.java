/*
 * Adapter that shows cached city hints and, after a pause in typing, the results of a remote
 * free-text search. Filter results land in cachedHints. notifyDataSetChanged then rebuilds the
 * displayed rows from cachedHints, a progress row while a search is pending, and any search
 * results. search schedules a DelayedSearch on the main-thread handler after 800 ms. clearPending
 * cancels it, and the cancelled flag makes late results be ignored.
 */
package com.welrira.ui.utils.hints;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.carrotsearch.naviexpert.cityhints.HintPoint;
import com.carrotsearch.naviexpert.cityhints.IHint;
import com.welrira.Orange.R;
import com.welrira.exceptions.JobException;
import com.welrira.jobs.CancelableJob;
import com.welrira.jobs.FreeSearchJob;
import com.welrira.net.protocol.objects.RouteToken;
import com.welrira.services.core.CityHintProvider;
import com.welrira.services.core.SessionInfo;
import com.welrira.services.remote.ErrorResponseHandler;
import com.welrira.ui.DrawableFactory;
import com.welrira.ui.utils.PointListItem;
import com.welrira.ui.utils.jobdialogs.HandlerJobCallback;
import com.welrira.ui.utils.jobdialogs.JobCallback;
import com.welrira.ui.utils.jobdialogs.JobExecutor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

final class HintsAdapter extends BaseHintsAdapter {
	/**
	 * Filtered hints from the Hints source, written by the base Filter through getItems.
	 */
	private ArrayList<IHint> cachedHints = new ArrayList<IHint>();
	/**
	 * Rows built from the last accepted remote search; cleared on each new search.
	 */
	private ArrayList<IHint> searchResults = new ArrayList<IHint>();
	private String query;
	private final Handler handler;
	private final Context context;
	/**
	 * Non-null from scheduling until the search succeeds, fails or is cancelled; while set, a
	 * progress row replaces the search results.
	 */
	private DelayedSearch pendingSearch;

	HintsAdapter(Context context, CityHintProvider settings, DrawableFactory iconProvider) {
		super(context, settings, iconProvider);
		this.context = context;
		this.handler = new Handler(context.getMainLooper());
	}

	/**
	 * Each row kind's ordinal is its view type, so a recycled view comes from a row of the same
	 * kind.
	 */
	private enum ViewType {
		SEARCH, POINT, PROGRESS, EMPTY;
	}

	@Override
	public final int getViewTypeCount() {
		return ViewType.values().length;
	}

	@Override
	public final int getItemViewType(int position) {
		return viewTypeAt(position).ordinal();
	}

	private ViewType viewTypeAt(int position) {
		IHint hint = hints.get(position);
		// Placeholder rows are checked first because they also have no hint point; otherwise a
		// hint point means a point row and none means a plain search row.
		return (hint instanceof EmptyHint ? ViewType.EMPTY :
			hint instanceof ProgressHint ? ViewType.PROGRESS :
				(hint.getHintPoint() != null) ? ViewType.POINT : ViewType.SEARCH);
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		ViewType type = viewTypeAt(position);
		// Views are inflated only when none is recycled, with one layout per row kind.
		if (convertView == null) {
			switch (type) {
				case SEARCH:
					convertView = inflater.inflate(R.layout.search_hint_view, null);
					break;
				case POINT:
					convertView = inflater.inflate(R.layout.search_recent_hint_view, null);
					break;
				case PROGRESS:
					convertView = inflater.inflate(R.layout.progress, null);
					convertView.findViewById(R.id.progress_message).setVisibility(View.GONE);
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
						ProgressBar pb = (ProgressBar) convertView.findViewById(R.id.progress);
						pb.setPadding(pb.getPaddingLeft(), 10, pb.getPaddingRight(), 500);
					}
					break;
				case EMPTY:
					convertView = inflater.inflate(R.layout.ghost_view, null);
					TextView ghost = (TextView) convertView.findViewById(R.id.ghost);
					ghost.setVisibility(View.GONE);
					break;
			}
		}

		if (type != ViewType.PROGRESS && type != ViewType.EMPTY) {
			if (position + 1 == getCount()) {
				convertView.findViewById(R.id.underline).setVisibility(View.GONE);
			}
			// getHint also records this position as the selected one.
			IHint hint = getHint(position);

			TextView hintName = (TextView) convertView.findViewById(R.id.hints_label);
			switch (type) {
				case SEARCH: {
					hintName.setText(hint.getName());
				}
				break;
				case POINT: {
					ImageView iconView = (ImageView) convertView.findViewById(R.id.hints_icon);
					iconView.setImageDrawable(loadIcon(hint.getHintPoint()));
					iconView.setVisibility(View.VISIBLE);

					TextView dstLabel = (TextView) convertView.findViewById(R.id.dst_label);
					TextView hintsUnderLabel = (TextView) convertView.findViewById(R.id.hints_underlabel);
					if (hint instanceof ListItemHint) {
						ListItemHint listHint = (ListItemHint) hint;
						// A null detail hides the destination label.
						String dstDescription = listHint.item.detail != null ? listHint.item.detail : null;
						hintName.setText(listHint.item.title);
						hintsUnderLabel.setText(listHint.item.subtitle);
						hintsUnderLabel.setVisibility(View.VISIBLE);
						dstLabel.setText(dstDescription);
						dstLabel.setVisibility(dstDescription == null ? View.GONE : View.VISIBLE);
					} else {
						hintName.setText(hint.getName());
						dstLabel.setVisibility(View.GONE);
						hintsUnderLabel.setVisibility(View.GONE);
					}
				}
				break;
			}
		}
		return convertView;
	}

	@Override
	public final void notifyDataSetChanged() {
		// With 8 cached hints: a pending search gives the first 5 plus a progress row (6 rows); no
		// pending search and no results gives all 8; 3 results give the first 5 plus those 3 (8
		// rows).
		hints.clear();
		int cutPoint = cachedHints.size();
		int recentPoint = Math.min(5, cutPoint);
		if (pendingSearch != null) {
			hints.addAll(cachedHints.subList(0, recentPoint));
			hints.add(new ProgressHint());
		} else {
			hints.addAll(cachedHints.subList(0, searchResults.isEmpty() ? cutPoint : recentPoint));
			hints.addAll(searchResults);
 		}
		super.notifyDataSetChanged();
	}

	@Override
	public final void search(String query, RouteToken routeToken, SessionInfo session, JobExecutor jobExecutor) {
		super.search(query, routeToken, session, jobExecutor);
		this.query = query;
		searchResults.clear();
		// Only queries of two or more characters go to the remote search; query must not be null.
		boolean doSearch = query.length() > 1;
		// Any earlier scheduled search is cancelled, and the list is refreshed here only when no
		// new search replaces it, which removes the progress row.
		clearPending(!doSearch);
		if (doSearch) {
			pendingSearch = new DelayedSearch(new FreeSearchJob(session, query, routeToken, true), jobExecutor);
			// The 800 ms delay lets further typing replace the scheduled search before it runs.
			handler.postDelayed(pendingSearch, 800);
		}
	}

	@Override
	public final void cancelPendingSearch() {
		clearPending(false);
	}

	private void clearPending(boolean notify) {
		if (pendingSearch != null) {
			handler.removeCallbacks(pendingSearch);
			// The cancelled flag is set as well as removing the callback, because a search that is
			// already running cannot be removed from the handler and its result must be dropped.
			pendingSearch.cancelled = true;
			pendingSearch = null;
			if (notify) {
				this.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected final List<IHint> getItems() {
		return cachedHints;
	}

	@Override
	protected final boolean acceptsQuery(CharSequence query) {
		// True only while no search has set a route token.
		return request == null;
	}

	@Override
	protected final boolean includesRecent() {
		return false;
	}

	@Override
	protected final void onHintsFiltered(Collection<IHint> hints) {
		// Below Honeycomb an EmptyHint row is appended to each filter result and counted in the
		// published size.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			hints.add(new EmptyHint());
		}
	}

	private static final class ProgressHint implements IHint {
		private ProgressHint() {
		}

		@Override
		public final String getName() {
			return null;
		}

		@Override
		public final HintPoint getHintPoint() {
			return null;
		}

		@Override
		public final String toString() {
			return "";
		}
	}

	// Placeholder row appended to filter results below API 11
	private static final class EmptyHint implements IHint {
		private EmptyHint() {
		}

		@Override
		public final String getName() {
			return null;
		}

		@Override
		public final HintPoint getHintPoint() {
			return null;
		}

		@Override
		public final String toString() {
			return "";
		}
	}

	private final class DelayedSearch extends JobCallback implements Runnable {
		/**
		 * Set only by clearPending; once true, a success callback changes nothing.
		 */
		boolean cancelled;
		private final FreeSearchJob request;
		private final JobExecutor jobExecutor;

		DelayedSearch(FreeSearchJob request, JobExecutor jobExecutor) {
			this.request = request;
			this.jobExecutor = jobExecutor;
		}

		@Override
		public final void run() {
			// Runs when the delay ends; the callback is wrapped together with the main-thread
			// handler.
			jobExecutor.execute(new HandlerJobCallback(handler, this), request);
		}

		@Override
		public final void onSuccess(CancelableJob job, Object result) {
			final List<PointListItem> searchResults = (List<PointListItem>) result;
			// Only a search that is still current updates the list.
			if (!cancelled) {
				HintsAdapter.this.searchResults.clear();
				for (PointListItem pointListItem : searchResults) {
					HintsAdapter.this.searchResults.add(new ListItemHint(pointListItem));
				}
				if (HintsAdapter.this.searchResults.isEmpty()) {
					// When there are no results, a short toast names the query.
					final String msg = context.getString(R.string.empty_search_results) + " '" + query + "'";
					Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
				}
				HintsAdapter.this.notifyDataSetChanged();
				// Clearing nulls pendingSearch, so this refresh shows the results in place of the
				// progress row.
				clearPending(true);
			}
		}

		@Override
		public final void onError(CancelableJob job, JobException e) {
			// Shows the error, then drops the pending search and refreshes the list to remove the
			// progress row.
			ErrorResponseHandler.showError(e, context, false);
			clearPending(true);
		}
	}
}

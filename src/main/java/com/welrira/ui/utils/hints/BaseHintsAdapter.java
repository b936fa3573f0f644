/*
 * Base list adapter for city hints that holds a Hints source weakly and uses its Filter to search
 * that source for the typed text. The results go into the list returned by getItems, and the view
 * is then refreshed. performFiltering runs off the main thread and publishResults on it, as
 * Android's Filter does. Subclasses choose where results land and which flags go with each query,
 * and may add rows in onHintsFiltered. setHints must be called first, since with no live Hints
 * object a filter pass returns nothing.
 */
package com.welrira.ui.utils.hints;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.carrotsearch.naviexpert.cityhints.HintPoint;
import com.carrotsearch.naviexpert.cityhints.Hints;
import com.carrotsearch.naviexpert.cityhints.IHint;
import com.welrira.net.protocol.objects.RouteToken;
import com.welrira.services.core.CityHintProvider;
import com.welrira.services.core.SessionInfo;
import com.welrira.ui.DrawableFactory;
import com.welrira.ui.utils.jobdialogs.JobExecutor;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("unchecked")
public abstract class BaseHintsAdapter extends BaseAdapter implements Filterable {
	protected RouteToken request;
	protected final LayoutInflater inflater;
	/**
	 * Weak, so the adapter does not keep the Hints object alive; once it is collected, filtering
	 * yields an empty result.
	 */
	WeakReference<Hints> hintsRef;
	/**
	 * Rows the view shows; getCount and getHint read from this list.
	 */
	ArrayList<IHint> hints;
	private Filter filter;
	private final CityHintProvider settings;
	private final DrawableFactory iconProvider;
	/**
	 * Last position passed to getHint, reused when getHint is given -1; it stays -1 until a first
	 * position is recorded.
	 */
	private int selectedPosition = -1;

	public BaseHintsAdapter(Context context, CityHintProvider settings, DrawableFactory iconProvider) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.settings = settings;
		this.iconProvider = iconProvider;

		hints = new ArrayList<IHint>();
		hintsRef = new WeakReference<Hints>(null);
	}

	@Override
	public Object getItem(int position) {
		return getHint(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getCount() {
		return hints.size();
	}

	/**
	 * Any position other than -1 is remembered, so calls made from getView also move it. Returns
	 * null for a negative or too-large position; with 3 rows, getHint(3) gives null.
	 */
	public final IHint getHint(int position) {
		if (position == -1) {
			position = selectedPosition;
		} else {
			selectedPosition = position;
		}
		return position >= 0 && hints.size() > position ? hints.get(position) : null;
	}

	public final void setHints(Hints hints) {
		// Only swaps the reference; the new source is used from the next filter pass.
		this.hintsRef = new WeakReference<Hints>(hints);
		notifyDataSetChanged();
	}

	protected final Drawable loadIcon(HintPoint hintPoint) {
		return iconProvider.createDrawable(hintPoint.getIconId());
	}

	public void search(String query, RouteToken searchId, SessionInfo session, JobExecutor callback) {
		this.request = searchId;
	}

	public void cancelPendingSearch() {
	}

	protected abstract List<IHint> getItems();

	protected abstract boolean acceptsQuery(CharSequence query);

	protected abstract boolean includesRecent();

	protected void onHintsFiltered(Collection<IHint> hints) {
	}

	@Override
	@SuppressLint("DefaultLocale")
	public Filter getFilter() {
		// Created once on first request and reused, so every caller shares one Filter.
		if (filter == null) {
			filter = new Filter() {
				@Override
				protected final void publishResults(CharSequence query, FilterResults results) {
					final List<IHint> items = BaseHintsAdapter.this.getItems();
					// Cleared first, so an empty or null result leaves the target list empty
					// instead of keeping old rows.
					items.clear();
					if (results != null && results.count > 0) {
						items.addAll((Collection<? extends IHint>) results.values);
					}
					BaseHintsAdapter.this.notifyDataSetChanged();
				}

				@Override
				protected final FilterResults performFiltering(CharSequence query) {
					if (query == null) {
						// A null constraint is treated as empty text.
						query = "";
					}
					final FilterResults filterResults = new FilterResults();
					Hints hints = BaseHintsAdapter.this.hintsRef.get();
					if (hints != null) {
						// The lower-cased text, the subclass's two flags and the provider's
						// generator are passed to the Hints search.
						final Collection<IHint> foundHints = hints.getHints(query.toString().toLowerCase(),
								BaseHintsAdapter.this.acceptsQuery(query),
								BaseHintsAdapter.this.includesRecent(),
								settings.getGenerator());
						// Runs before the count is taken, so rows a subclass adds here are
						// included in the published size.
						BaseHintsAdapter.this.onHintsFiltered(foundHints);
						filterResults.count = foundHints.size();
						filterResults.values = foundHints;
					} else {
						filterResults.count = 0;
						filterResults.values = Collections.emptyList();
					}
					return filterResults;
				}
			};
		}
		return filter;
	}
}

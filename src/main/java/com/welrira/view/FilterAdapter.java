/*
 * Adapter for a list of TitleProvider items that shows a filtered subset. List calls read
 * visibleItems, while the ItemFilter, created on first use, copies items under lock, matches
 * titles in performFiltering and hands the new list to publishResults. publishResults then
 * replaces visibleItems and notifies observers. A blank constraint restores every item, BY_WORDS
 * adds word matching on top of prefix matching, and an empty result becomes a one-item list
 * holding defaultItem when one is set.
 */
package com.welrira.view;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.welrira.utils.Formatter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Adapter displaying list of items and filtering with results.
 *
 */
public abstract class FilterAdapter<T extends TitleProvider> extends BaseAdapter implements Filterable {
	/**
	 * getFilter treats a null type as BASIC, and any value other than BY_WORDS runs prefix
	 * matching only.
	 */
	public enum FilterType {
		/**
		 * Simple filtering
		 */
		BASIC,

		/**
		 * Filtering using words
		 */
		BY_WORDS,
	}

	protected final Context context;

	protected List<T> items;

	/**
	 * Every copy of the item list made during filtering is taken while holding this lock, since
	 * Android's Filter runs performFiltering off the main thread.
	 */
	private final Object lock = new Object();

	private ItemFilter filter;
	/**
	 * Starts as the very list passed in as items and is replaced by each publishResults, so
	 * getCount, getItemAt and the item ids follow the last filter result.
	 */
	private List<T> visibleItems;
	private FilterType filterType;

	private T defaultItem;

	/**
	 * Every public constructor funnels here; the list constructor leaves filterType null and the
	 * array constructor leaves defaultItem null.
	 */
	private FilterAdapter(Context context, List<T> items, FilterType filterType, T defaultItem) {
		this.context = context;
		this.items = items;
		this.filterType = filterType;
		this.defaultItem = defaultItem;

		visibleItems = items;
	}

	/**
	 * @param defaultItem will be displayed if there aren't any entries returned
	 *                    by filter
	 */
	public FilterAdapter(Context context, List<T> items, T defaultItem) {
		this(context, items, null, defaultItem);
	}

	public FilterAdapter(Context context, T[] items, FilterType filterType) {
		// Arrays.asList gives a fixed-size list backed by the array, so changes to array elements
		// show through items.
		this(context, Arrays.asList(items), filterType);
	}

	private FilterAdapter(Context context, List<T> items, FilterType filterType) {
		this(context, items, filterType, null);
	}

	@Override
	public int getCount() {
		return visibleItems.size();
	}

	@Override
	public Object getItem(int position) {
		return getItemAt(position);
	}

	public final T getItemAt(int i) {
		return visibleItems.get(i);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions in the visible list, so the same item can get a different id after
		// filtering.
		return position;
	}

	@Override
	public Filter getFilter() {
		if (filter == null) {
			// Built on first use and reused afterwards, with a null filterType treated as BASIC.
			filter = new ItemFilter(filterType != null ? filterType : FilterType.BASIC);
		}

		return filter;
	}

	private final class ItemFilter extends Filter {
		private final FilterType type;

		public ItemFilter(FilterType filterType) {
			type = filterType;
		}

		@Override
		protected final FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();

			// When Formatter.isBlank reports the constraint blank, the result is a copy of every
			// item rather than the items list itself.
			if (Formatter.isBlank(constraint)) {
				List<T> values;
				synchronized (lock) {
					values = new ArrayList<T>(items);
				}
				results.values = values;
				results.count = values.size();
			} else {
				// Any type other than BY_WORDS, BASIC included, takes the prefix path.
				switch (type) {
					case BY_WORDS:
						results = filterByWords(items, constraint, results);
						break;

					default:
						results = filterByPrefix(items, constraint, results);
						break;
				}
			}

			// The substituted list holds defaultItem, but results.count stays 0, so publishResults
			// calls notifyDataSetInvalidated while getCount reports 1.
			if (results.count == 0 && defaultItem != null) {
				List<T> defaultList = new ArrayList<T>();
				defaultList.add(defaultItem);
				results.values = defaultList;
			}

			return results;
		}

		private FilterResults filterByWords(List<T> values, CharSequence constraint, FilterResults results) {
			// Prefix matches come first, then items from the given list whose title
			// contains any constraint word of at least two characters, e.g. "ma st" adds "Main
			// Street" through "st" but "a" alone adds nothing.
			results = filterByPrefix(values, constraint, results);

			// Lowercased once with the default locale; titles are lowercased the same way below.
			String normalizedConstraint = constraint.toString().toLowerCase();
			List<T> values_copy;
			synchronized (lock) {
				values_copy = new ArrayList<T>(values);
			}
			int cnt = values_copy.size();
			// Starts from the prefix matches so they stay ahead of word matches; contains uses
			// equals, so an item equal to one already matched is not added twice.
			List<T> newValues = new ArrayList<T>((List<T>) results.values);

			for (int i = 0; i < cnt; i++) {
				T item = values_copy.get(i);
				String lowerCaseStringValue = item.getTitle().toLowerCase();
				if (!newValues.contains(item)) {
					// Runs of whitespace split the constraint; an empty leading token from a
					// leading space fails the two-character test.
					String[] splitStrings = normalizedConstraint.split("\\s+");
					for (String prefix : splitStrings) {
						if (prefix.trim().length() >= 2 && lowerCaseStringValue.contains(prefix)) {
							newValues.add(item);
							break;
						}
					}
				}
			}

			results.values = newValues;
			results.count = newValues.size();
			return results;
		}

		/**
		 * Keeps, in list order, each item whose lowercased title starts with the constraint or has
		 * a whitespace-separated word that does; for "st", "Main Street" matches through "street"
		 * while "Master" does not.
		 */
		private FilterResults filterByPrefix(List<T> values, CharSequence constraint, FilterResults results) {
			String lowerCaseConstraint = constraint.toString().toLowerCase();

			List<T> values_copy;
			synchronized (lock) {
				values_copy = new ArrayList<T>(values);
			}

			int count = values_copy.size();
			List<T> newValues = new ArrayList<T>();

			for (int i = 0; i < count; i++) {
				T item = values_copy.get(i);
				String valueText = item.getTitle().toLowerCase();

				// The whole-title test is what lets a constraint containing spaces match, e.g.
				// "main st" against "main street", since no single word can start with it.
				if (valueText.startsWith(lowerCaseConstraint)) {
					newValues.add(item);
				} else {
					String[] words = valueText.split("\\s+");

					for (String word : words) {
						if (word.startsWith(lowerCaseConstraint)) {
							newValues.add(item);
							break;
						}
					}
				}
			}

			results.values = newValues;
			results.count = newValues.size();

			return results;
		}

		@Override
		protected final void publishResults(CharSequence constraint, FilterResults results) {
			// Replaces the visible list with the one built in performFiltering; the count decides
			// between a refresh and an invalidation.
			visibleItems = (List<T>) results.values;
			if (results.count > 0) {
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}
		}
	}
}

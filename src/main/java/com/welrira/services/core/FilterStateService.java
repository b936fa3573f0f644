/*
 * Decides which category ids pass a filter from three sources. A persisted FlagSet holds stored
 * flags, an in-memory IntSortedSet adds ids for the session, and the CategoryTree from the last
 * filter response gives the hierarchy. createMatcher() returns a predicate: when a current
 * TreeNode is set, it accepts ids whose node is that node or lies below it, and otherwise it falls
 * back to contains(). Most methods synchronize on the service.
 */
package com.welrira.services.core;

import com.welrira.model.CategoryTree;
import com.welrira.model.FlagSet;
import com.welrira.model.IdPredicate;
import com.welrira.model.TreeNode;
import com.welrira.model.storage.PropertyBag;
import com.welrira.net.protocol.objects.PoiCategoryFilter;
import com.welrira.utils.IntSortedSet;

public final class FilterStateService extends RouteStore {

	private final FlagSet store;
	private final IntSortedSet ids;
	private CategoryTree selection;
	/**
	 * The matcher reads this field without taking the lock; it is volatile so that a newly set
	 * root is seen across threads.
	 */
	public volatile TreeNode current;

	public FilterStateService(final StoreListener listener, final PropertyBag storage) {
		super(listener);
		selection = null;
		this.store = new FlagSet(storage);
		this.ids = new IntSortedSet();
	}

	@Override
	protected final PropertyBag.PropertyBagProvider currentState() {
		return this.store;
	}

	final synchronized boolean contains(final int id) {
		// True when the id was added for the session or is enabled in the persisted store.
		return this.ids.contains(id) || this.store.isEnabled(id);
	}

    public final synchronized CategoryTree getSelection() {
		return this.selection;
	}

    public final synchronized FlagSet getStore() {
		return this.store;
	}

	public final synchronized IdPredicate createMatcher() {
		return new IdPredicate() {
			@Override
			public final boolean isEnabled(int id) {
				FilterStateService service = FilterStateService.this;
				TreeNode root = service.current;
				if (root != null) {
					// matches when the category lies below the current root node
					int rootId = root.id;
					CategoryTree selection = service.getSelection();
					TreeNode nodeById;
					if (selection != null) {
						nodeById = selection.findById(id);
					} else {
						nodeById = null;
					}
					// Walks from the id's node up through its parents; an id missing from the
					// tree, or no tree yet, gives false.
					for (; nodeById != null; nodeById = nodeById.parent) {
						if (nodeById.id == rootId) {
							return true;
						}
					}
					return false;
				}
				return service.contains(id);
			}
		};
	}

    public final synchronized void applyResponse(PoiCategoryFilter response) {
		this.selection = response.categories;
		this.store.setDefaults(new IntSortedSet(response.filterIds));
	}

	public final synchronized void addId(int id) {
		this.ids.add(id);
	}

	public final synchronized void clearIds() {
		// Swaps in an empty array instead of removing ids one by one; unlike the store methods,
		// this sends no change notice.
		this.ids.values = new int[0];
	}

	public final synchronized void refresh() {
		this.notifyChanged();
	}

	public final synchronized void clearStore() {
		this.store.clear();
		this.notifyChanged();
	}

	public final synchronized void addIds(IntSortedSet ids) {
		this.store.update(ids);
		this.notifyChanged();
	}
}

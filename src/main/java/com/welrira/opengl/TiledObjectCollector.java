/*
 * Sorts map markers into per-tile buckets so that each tile can later draw only the markers it
 * holds. Each added item goes into one tile per zoom level, and that tile is recorded in both the
 * bucket map and a key set. Within a bucket, items are split by kind into route items and ranked
 * icons. attach supplies the drawing resources, and clearAll empties every bucket before a
 * rebuild.
 */
package com.welrira.opengl;

import com.welrira.Orange.R;
import com.welrira.datamodel.GeoLocation;
import com.welrira.datamodel.geometry.RankedIconItem;
import com.welrira.datamodel.geometry.IndexedItem;
import com.welrira.datamodel.geometry.ItemFactory;
import com.welrira.datamodel.geometry.NamedItem;
import com.welrira.datamodel.geometry.IconItem;
import com.welrira.datamodel.geometry.RankedItem;
import com.welrira.datamodel.maps.compact.TileId;
import com.welrira.net.protocol.objects.FavoriteLocation;
import com.welrira.net.protocol.objects.PlaceDescriptor;
import com.welrira.net.protocol.objects.Waypoint;
import com.welrira.ui.ArrowIconResolver;
import com.welrira.ui.graphics.icons.IconStoreKind;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

abstract class TiledObjectCollector {

	final Map<TileId, Bucket> buckets;
	/**
	 * Holds the same keys as buckets; both are filled together and cleared together.
	 */
	final Set<TileId> bucketKeys;
	DrawableSetLayer renderStyle;
	IconStyleCache renderParams;
	protected final ArrowIconResolver host;

	TiledObjectCollector(ArrowIconResolver host) {
		this.host = host;
		buckets = new HashMap<TileId, Bucket>();
		bucketKeys = new HashSet<TileId>();
	}

	final void attach(DrawableSetLayer provider, IconStyleCache renderer) {
		this.renderStyle = provider;
		this.renderParams = renderer;
	}

	protected final void clearAll() {
		buckets.clear();
		bucketKeys.clear();
	}

	protected final void addRouteItem(IndexedItem rectangle) {
		addToBuckets(routeAdder, rectangle);
	}

	/**
	 * A favourite with a label gets a flag icon. Otherwise a place descriptor becomes a category
	 * icon keyed by the place's category id, and any other waypoint asks the host for its icon
	 * resource.
	 */
	protected final void addPoint(FavoriteLocation fav) {
		Waypoint waypoint = fav.location;
		if (fav.label != null) {
			addRouteItem(ItemFactory.createSized(waypoint, R.drawable.flag));
		} else if (waypoint.location instanceof PlaceDescriptor) {
			IconItem rectangle = new IconItem(ItemFactory.wrap(waypoint), IconStoreKind.PLACE_CATEGORY, waypoint.getPlace().categoryId);
			addToBuckets(iconAdder, rectangle);
		} else {
			int resId = host.resolveIconFor(waypoint);
			addRouteItem(ItemFactory.createSized(waypoint, resId));
		}
	}

	private static final BucketAdder<IndexedItem> routeAdder = new BucketAdder<IndexedItem>() {

		@Override
		public final void add(Bucket bucket, IndexedItem value) {
			// Buckets start with a shared immutable empty list, so the first add replaces it with
			// a real list sized for three before adding.
			if (bucket.routeItems.isEmpty()) {
				bucket.routeItems = new ArrayList<IndexedItem>(3);
			}
			bucket.routeItems.add(value);
		}
	};

	private static final BucketAdder<RankedIconItem> iconAdder = new BucketAdder<RankedIconItem>() {

		@Override
		public final void add(Bucket bucket, RankedIconItem value) {
			if (bucket.objects.isEmpty()) {
				bucket.objects = new ArrayList<RankedIconItem>(3);
			}
			bucket.objects.add(value);
		}
	};

	private interface BucketAdder<T> {
		void add(Bucket bucket, T value);
	}

	// Adds the item to the tiles containing it on every second zoom level from 16 down to 4
	private <T extends RankedItem> void addToBuckets(BucketAdder<T> adder, T rectangle) {
		GeoLocation location = rectangle.getItem().getPoint();
		// The loop visits seven levels (16, 14, 12, 10, 8, 6, 4), so each item lands in seven
		// tiles, and a bucket is created the first time its tile is seen.
		for (byte i = 16; i > 3; i -= 2) {
			TileId tile = TileId.tileOfPoint(i, location);
			Bucket bucket = buckets.get(tile);
			if (bucket == null) {
				bucket = new Bucket();
				buckets.put(tile, bucket);
			}
			adder.add(bucket, rectangle);
			bucketKeys.add(tile);
		}
	}

	static final class Bucket {
		List<IndexedItem> routeItems = Collections.<IndexedItem>emptyList();
		List<RankedIconItem> objects = Collections.<RankedIconItem>emptyList();
		private List<NamedItem> pendingItems = Collections.<NamedItem>emptyList();
	}
}

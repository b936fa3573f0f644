/*
 * Serves the tiles of one level from a TileStore and walks their contents for visitors.
 * tileIdsCovering turns bounds into the code of each tile of the level inside the box, splitting
 * the longitude range in two when it wraps. Each getTraversal method returns a TileVisitor that
 * looks every code up in the store and, for a tile it finds, visits the items of one layer.
 * putTile, filterTiles, isMissing and removeTile pass through to the store with ids bound to this
 * level.
 */
package com.welrira.datamodel.maps.compact;

import com.welrira.datamodel.FixedPointLocation;
import com.welrira.datamodel.KeyFilter;
import com.welrira.datamodel.maps.Bounds;
import com.welrira.datamodel.maps.Traversal;
import com.welrira.datamodel.maps.TraversalSet;
import com.welrira.datamodel.maps.Visitor;

public final class TileLayer implements TraversalSet {
	public final byte level;
	public final TileStore store;

	public TileLayer(byte level, TileStore store) {
		TileId.checkLevel(level);
		this.level = level;
		this.store = store;
	}

	public final void putTile(FullTile tile) {
		// Rejecting other levels keeps every stored tile findable by the TileId this layer builds
		// from a code and its own level.
		if (tile.tileId.level != level) {
			throw new IllegalArgumentException();
		}

		store.putTile(tile);
	}

	/**
	 * Compacts ids in place, keeping those whose tile is missing or matched by cvOracle, and
	 * returns how many were kept; e.g. [a,b,c] with a missing, b unmatched and c matched becomes
	 * [a,c,c] and returns 2. With a null oracle only missing tiles are kept, and entries past the
	 * count are left as they were.
	 */
	public final int filterTiles(int[] ids, KeyFilter cvOracle) {
		int w = 0;
		for (int i = 0; i < ids.length; ++i) {
			int id = ids[i];
			// An id with bits set below this level makes the TileId constructor throw.
			FullTile tile = store.findTile(new TileId(id, level));

			if (tile == null || (cvOracle != null && cvOracle.matches(tile))) {
				ids[w++] = id;
			}
		}

		return w;
	}

	public final boolean isMissing(int id) {
		return !store.containsTile(new TileId(id, level));
	}

	public final int[] tileIdsFor(Bounds bounds) {
		return tileIdsCovering(bounds, level);
	}

	static int[] tileIdsCovering(Bounds bounds, int level) {
		int[] result;

		FixedPointLocation from = new FixedPointLocation(bounds.getMinY(), bounds.getMaxY());
		FixedPointLocation to = new FixedPointLocation(bounds.getMinX(), bounds.getMaxX());

		// sh equals 32−level, so x and y are tile indices along latitude and longitude; e.g. at
		// level 8 each index step is 2^24 fixed-point units.
		int sh = 16 - level + 16;
		// Arithmetic shifts keep the sign, so negative coordinates give negative indices.
		int x0 = from.latitude >> sh, x1 = to.latitude >> sh;
		int y0 = from.longitude >> sh, y1 = to.longitude >> sh;

		int nx = x1 - x0 + 1;
		int ny = y1 - y0 + 1;
		if (ny >= 0) {
			result = new int[nx * ny];

			int p = 0;
			for (int x = x0; x <= x1; ++x) {
				int xs = x << sh;
				for (int y = y0; y <= y1; ++y) {
					// Rebuilds the code as TileId lays it out: the latitude index in the upper
					// half and y shifted by 16−level into the lower half.
					result[p++] = xs
							| ((y << (sh - 16)) & 0xFFFF);
				}
			}
		} else {
			// the longitude range wraps around, so it is covered in two parts
			FixedPointLocation.undefinedValue();
			// y2 is the lowest longitude index and −y2 is one past the highest, e.g. −128 and 128
			// at level 8, so the first part runs from y0 to 127 and the second from −128 to y1.
			int y2 = Integer.MIN_VALUE >> sh;
			int ny0 = -y2 - y0;
			int ny2 = y1 - y2 + 1;
			// ny0 counts the indices from y0 up to the top and ny2 those from the bottom up to y1.
			result = new int[nx * (ny0 + ny2)];

			int p = 0;
			for (int x = x0; x <= x1; ++x) {
				int xs = x << sh;
				for (int y = y0; y < -y2; ++y) {
					result[p++] = xs
							| ((y << (sh - 16)) & 0xFFFF);
				}
			}
			for (int x = x0; x <= x1; ++x) {
				int xs = x << sh;
				for (int y = y2; y <= y1; ++y) {
					result[p++] = xs
							| ((y << (sh - 16)) & 0xFFFF);
				}
			}
		}

		return result;
	}

	/**
	 * Each traversal picks one layer of a found tile; the visiting loop and the store lookup come
	 * from the shared visitor classes below.
	 */
	@Override public final Traversal getTraversalFirst() {
		return new PointLayerVisitor() {
			@Override protected final CompactPlaces pointsOf(FullTile tile) {
				return tile.adminAreas;
			}
		};
	}

	@Override public final Traversal getTraversalSecond() {
		return new ListLayerVisitor() {
			@Override protected final CompactSegments entriesOf(FullTile tile) {
				return tile.landscape;
			}
		};
	}

	@Override public final Traversal getTraversalThird() {
		return new PointLayerVisitor() {
			@Override protected final CompactPlaces pointsOf(FullTile tile) {
				return tile.places;
			}
		};
	}

	@Override public final Traversal getTraversalFourth() {
		return new LineLayerVisitor() {
			@Override protected final CompactTileSource linesOf(FullTile tile) {
				return tile.roads;
			}
		};
	}

	@Override public final Traversal getTraversalFifth() {
		return new LineLayerVisitor() {
			@Override protected final CompactTileSource linesOf(FullTile tile) {
				return tile.tracks;
			}
		};
	}

	/**
	 * Points from the object layer of the roads.
	 */
	@Override public final Traversal getTraversalSixth() {
		return new PointLayerVisitor() {
			@Override protected final CompactPlaces pointsOf(FullTile tile) {
				// getRoads builds a new ObjectLayer for each tile that is visited.
				return tile.getRoads();
			}
		};
	}

	/**
	 * Visits getPlace(i) for each index below size(); layers that report zero items are skipped.
	 */
	abstract class PointLayerVisitor extends TileVisitor {
		@Override protected final void visit(FullTile tile, Visitor visitor) {
			CompactPlaces points = pointsOf(tile);

			for (int i = 0, n = points.size(); i < n; ++i) {
				points.getPlace(i).accept(visitor);
			}
		}

		protected abstract CompactPlaces pointsOf(FullTile tile);
	}

	abstract class LineLayerVisitor extends TileVisitor {
		@Override protected final void visit(FullTile tile, Visitor visitor) {
			CompactTileSource lines = linesOf(tile);

			for (int i = 0, n = lines.size(); i < n; ++i) {
				lines.get(i).accept(visitor);
			}
		}

		protected abstract CompactTileSource linesOf(FullTile tile);
	}

	abstract class ListLayerVisitor extends TileVisitor {
		@Override protected final void visit(FullTile tile, Visitor visitor) {
			CompactSegments gons = entriesOf(tile);

			for (int i = 0, n = gons.size(); i < n; ++i) {
				gons.getSegment(i).accept(visitor);
			}
		}

		protected abstract CompactSegments entriesOf(FullTile tile);
	}

	/**
	 * traverseBounds ignores whether a tile was found, so tiles missing from the store are skipped
	 * silently.
	 */
	private abstract class TileVisitor implements Traversal {
		@Override public final void traverseBounds(Bounds bounds, Visitor visitor) {
			for (int id : tileIdsFor(bounds)) {
				traverseIndex(id, visitor);
			}
		}

		@Override public final boolean traverseIndex(int id, Visitor visitor) {
			boolean found;
			{
				FullTile tile = store.findTile(new TileId(id, level));
				// found is assigned inside the condition, so it reports whether the store held the
				// tile even when it is not visited.
				if (found = tile != null) {
					visit(tile, visitor);
				}
			}

			return found;
		}

		protected abstract void visit(FullTile tile, Visitor visitor);
	}

	/**
	 * Unlike putTile, this passes any TileId to the store without checking its level.
	 */
	public final void removeTile(TileId tileId) {
		store.removeTile(tileId);
	}
}

/*
 * Turns tile ids into drawable buffers. Buffers from the GeometryHolder are gathered into a cache,
 * and each id is looked up there. An id with no buffer is queued for loading and, where possible,
 * replaced by the buffer of the tile two levels up that covers it. The returned list follows the
 * order of the ids, minus those with no buffer and no fallback.
 */
package com.welrira.tilerender;

import com.welrira.datamodel.FixedPointLocation;
import com.welrira.datamodel.maps.compact.TileId;
import com.welrira.opengl.TileBuffer;
import com.welrira.j.contracts.GeometryBuilder;
import com.welrira.j.contracts.GeometryHolder;
import com.welrira.j.contracts.Marker;

import java.util.ArrayList;
import java.util.List;

public final class TileResolver implements GeometryBuilder
{
	private final Marker renderHook;
	private final GeometryHolder tileStore;
	private final List<TileBuffer> cache = new ArrayList<TileBuffer>();

	public TileResolver(Marker hook, GeometryHolder store)
	{
		this.renderHook = hook;
		this.tileStore = store;
	}

	@Override
	public final List<TileBuffer> buildGeometries(List<TileId> segments)
	{
		final GeometryHolder tileStore = this.tileStore;
		List<TileBuffer> existing = tileStore.getGeometries();
		final List<TileBuffer> cache = this.cache;
		// The store hands each finished tile out once, so the cache keeps it; after the lookup only
		// the tiles used for these segments stay, which drops duplicates and tiles out of view.
		cache.addAll(existing);

		List<TileBuffer> resolved = new ArrayList<TileBuffer>(segments.size());
		List<TileId> missing = new ArrayList<TileId>();

		for (TileId id : segments)
		{
			TileBuffer buffer = resolve(id);

			if (buffer == null)
			{
				missing.add(id);
				TileId listener;

				byte level = id.level;
				
				// fall back to the covering tile two levels up
				if (level == 2)
				{
					// Level 2 has no fallback, so a missing level-2 tile leaves a gap.
					listener = null;
				}
				else
				{
					// Example: a level 10 tile falls back to level 8, with its location truncated
					// by 16 - 8 = 8 before tileOfGeo picks the covering tile.
					byte lvl2 = (byte)(level - 2);
					listener = TileId.tileOfGeo(lvl2, new FixedPointLocation(id.getLatitude(), id.getLongitude()).truncate((byte)(16 - lvl2)));
				}

				TileBuffer entry = listener == null ? null : resolve(listener);
				// Sibling ids can share one fallback, so resolved may hold the same buffer more
				// than once.
				if (entry != null)
				{
					resolved.add(entry);
				}
			}
			else
			{
				resolved.add(buffer);
			}
		}

		if (!missing.isEmpty())
		{
			// Missing ids go to the store in one call, and only when there are any.
			tileStore.setSegments(missing);
		}

		cache.retainAll(resolved);
		return resolved;
	}

	private TileBuffer findInCache(TileId id)
	{
		TileBuffer match = null;

		for (TileBuffer entry : this.cache)
		{
			// Matching compares both code and level, so the same code at another level is a
			// different tile. The first match in cache order wins.
			if (entry.tileId.code != id.code || entry.tileId.level != id.level)
			{
				continue;
			}

			match = entry;
			break;
		}

		return match;
	}

	private TileBuffer resolve(TileId id)
	{
		TileBuffer match = findInCache(id);
		return (match == null) ? findInCache(id) : match;
	}
}

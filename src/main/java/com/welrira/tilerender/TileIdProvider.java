/*
 * Lists the tile ids that cover the camera frustum. It reads the current bounds and level from the
 * shared CameraTileFrustum, asks the regular MapController layer for that level which tile codes
 * fall within those bounds, and pairs each code with the level in a TileId. A new list is built on
 * every call, in the order the layer yields the codes.
 */
package com.welrira.tilerender;

import com.welrira.datamodel.maps.Bounds;
import com.welrira.datamodel.maps.compact.TileId;
import com.welrira.opengl.CameraTileFrustum;
import com.welrira.j.contracts.MapController;
import com.welrira.j.contracts.SegmentSource;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

public final class TileIdProvider implements SegmentSource
{
	private final CameraTileFrustum tileState;
	private final MapController tileLoaderFactory;

	@Inject
	public TileIdProvider(CameraTileFrustum tileState,
	                      @Named("regular") MapController tileLoaderFactory)
	{
		this.tileState = tileState;
		this.tileLoaderFactory = tileLoaderFactory;
	}

	@Override
	public final List<TileId> getSegments()
	{
		List<TileId> ids = new ArrayList<TileId>();
		Bounds bounds = this.tileState.bounds;

		byte level = this.tileState.level;

		for (int code : this.tileLoaderFactory.getLayer(level).tileIdsFor(bounds))
		{
			ids.add(new TileId(code, level));
		}

		return ids;
	}
}

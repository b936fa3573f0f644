/*
 * Defines the fixed tile levels, from id 16 down to id 2, each with a page size, ratio and zoom
 * threshold. It also selects the subsets used in simple and full modes.
 */
package com.welrira.services.map;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class MapLevel {
	private final static List<MapLevel> allLevels = Collections.unmodifiableList(Arrays.asList(
			new MapLevel(),
			new MapLevel((byte) 14, 7, 1.5f, 5f),
			new MapLevel((byte) 12, 9, 4.5f, 20.1f),
			new MapLevel((byte) 10, 11, 13.5f, 50.1f),
			new MapLevel((byte) 8, 13, 40.5f, 201f),
			new MapLevel((byte) 6, 15, 121.5f, 501f),
			new MapLevel((byte) 4, 17, 364.5f, 2001f),
			new MapLevel((byte) 2, 19, 1093.5f, 5001f)));

	/**
	 * Simple mode omits level 16. Full-mode downloads also omit level 14, so downloadLevels(false)
	 * starts at 12.
	 */
	private static final List<MapLevel> levelsFromSecond = allLevels.subList(1, allLevels.size());
	private static final List<MapLevel> levelsFromThird = allLevels.subList(2, allLevels.size());
	private static final List<MapLevel> firstTwoLevels = allLevels.subList(0, 2);

	public final byte id;
	public final int pageSize;
	public final float ratio;
	private final ZoomThreshold zoomThreshold;
	
	private MapLevel(byte id, int pageSize, float ratio, float z) {
		this(id, pageSize, ratio, new ZoomThreshold(z));
	}

	private MapLevel() {
		this((byte) 16, 5, 0.5f, new ZoomThreshold(2.0f, 0.5f));
	}

	private MapLevel(byte id, int pageSize, float ratio, ZoomThreshold zoomThreshold) {
		this.id = id;
		this.pageSize = pageSize;
		this.ratio = ratio;
		this.zoomThreshold = zoomThreshold;
	}

	public static List<MapLevel> levelsFor(boolean simple) {
		return simple ? levelsFromSecond : allLevels;
	}

	public static List<MapLevel> downloadLevels(boolean simple) {
		return simple ? levelsFromSecond : levelsFromThird;
	}

	public static List<MapLevel> lowLevels() {
		return firstTwoLevels;
	}
	
	/**
	 * Searches all levels; an unknown id throws IllegalArgumentException.
	 */
	public static MapLevel byId(final byte id) {
		for (MapLevel level : levelsFor(false)) {
			if (id == level.id) {
				return level;
			}
		}
		throw new IllegalArgumentException();
	}

	/**
	 * The finest level whose zoom threshold reaches the zoom; past the last one, the coarsest.
	 */
	public static MapLevel forZoom(final float zoom) {
		// Levels are scanned in list order. Zoom 3 skips level 16 (base 2.0) and picks 14 (base
		// 5), while a zoom above 5001 falls through to level 2.
		for (MapLevel level : allLevels) {
			if (zoom <= level.zoomThreshold.base) {
				return level;
			}
		}
		return allLevels.get(allLevels.size() - 1);
	}

	@Override
	public String toString() {
		return "MapLevel: l=" + this.id + " p=" + this.pageSize +
				" r=" + this.ratio + " z=" + this.zoomThreshold;
	}

	/**
	 * Only base is used to choose a level. limit differs from base only for level 16 and is read
	 * only by toString.
	 */
	private final static class ZoomThreshold {
		private final float base;
		private final float limit;

		ZoomThreshold(float base) {
			this(base, base);
		}

		ZoomThreshold(float base, float limit) {
			this.base = base;
			this.limit = limit;
		}

		@Override
		public String toString() {
			return "ZoomThreshold: " + this.base + "/" + this.limit;
		}
	}
}

/*
 * Holds the current map style data and falls back to a built-in CompactPalette whenever the loaded
 * data returns null. Until setSnapshot is called, every query goes to that palette and
 * getSortedRecords returns an empty list. setSnapshot indexes a CompactMapService and swaps it in
 * through volatile fields. It then notifies observers, so readers on other threads see the new
 * data.
 */
package com.welrira.services;

import com.welrira.datamodel.maps.compact.RoadCategory;
import com.welrira.datamodel.maps.compact.ColorLevel;
import com.welrira.datamodel.maps.compact.ColorPair;
import com.welrira.datamodel.maps.compact.CompactPalette;
import com.welrira.datamodel.maps.compact.CompactStyle;
import com.welrira.datamodel.maps.compact.LimitSign;
import com.welrira.services.core.CompactMapService;
import com.welrira.ui.model.InfoModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class LayeredMapData extends InfoModel implements CompactStyle {
	private final CompactStyle emptyData = new CompactPalette();
	private volatile IndexedMapData snapshot;
	// lookups fall back to emptyData whenever the active data has no entry
	private volatile CompactStyle activeData = emptyData;

	@Override
	public ColorPair outlineColors(int index) {
		ColorPair colors = activeData.outlineColors(index);
		return colors == null ? emptyData.outlineColors(index) : colors;
	}

	@Override
	public RoadCategory getCategory(int categoryIndex) {
		RoadCategory category = activeData.getCategory(categoryIndex);
		return category == null ? emptyData.getCategory(categoryIndex) : category;
	}

	@Override
	public ColorPair fillColors(int index) {
		ColorPair result = activeData.fillColors(index);
		return result == null ? emptyData.fillColors(index) : result;
	}

	@Override
	public ColorPair defaultColors() {
		ColorPair result = activeData.defaultColors();
		return result == null ? emptyData.defaultColors() : result;
	}

	@Override
	public ColorLevel getRoadData(int pid) {
		ColorLevel routeData = activeData.getRoadData(pid);
		return routeData == null ? emptyData.getRoadData(pid) : routeData;
	}

	@Override
	public LimitSign getPlaceAt(int localeId) {
		LimitSign place = activeData.getPlaceAt(localeId);
		return place == null ? emptyData.getPlaceAt(localeId) : place;
	}

	public final List<SortableSegment> getSortedRecords() {
		if (this.snapshot != null) {
			// Reading the volatile field once into a local keeps the size and the loop on the same
			// data, even if setSnapshot runs concurrently.
			IndexedMapData data = snapshot;

			
			List<SortableSegment> sorted = new ArrayList<SortableSegment>();
			int size = data.linkIndex.size();

			for (int i = 0; i < size; ++i) {
				ColorLevel compactLevel = data.linkIndex.valueAt(i);
				SortableSegment level = new SortableSegment(compactLevel);

				// A segment is dropped only when both bounds are NaN; one with a single NaN bound
				// is kept and sorted.
				if (!level.isInvalid()) {
					sorted.add(level);
				}
			}

			Collections.sort(sorted);

			return sorted;
		} else {
			return Collections.emptyList();
		}
	}

	public final void setSnapshot(CompactMapService snapshot) {
		// The snapshot is assigned before activeData, and observers are notified only after both
		// writes, so a notified observer sees the lookups and getSortedRecords using the same
		// data.
		this.snapshot = new IndexedMapData(snapshot);
		activeData = this.snapshot;
		this.notifyObservers();
	}
}

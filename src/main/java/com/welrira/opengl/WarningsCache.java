/*
 * Loads warning labels for the route overlay on its own single worker thread and turns them into
 * batch renderers per tile. The first source merges the primary and secondary warning lists into
 * one label cache. The second source builds labels from a route section's own warning list.
 * createData wraps a tile's labels into a renderer, and bindData stores it as the target's overlay
 * buffers.
 */
package com.welrira.opengl;

import com.welrira.datamodel.geometry.LabelCache;
import com.welrira.datamodel.geometry.LabelList;
import com.welrira.datamodel.geometry.items.WarningLabelCache;
import com.welrira.datamodel.maps.compact.TileId;
import com.welrira.net.protocol.objects.HashedObject;
import com.welrira.net.protocol.objects.Warning;
import com.welrira.net.protocol.objects.WarningListContainer;
import com.welrira.services.navigation.RouteDefinition;
import com.welrira.services.navigation.RouteSection;
import com.welrira.utils.PriorityThreadFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.Executors;

/**
 * Implements a render cache implementation
 * for map overlay warning list.
 */
final class WarningsCache extends RouteDataLoader {

	WarningListContainer warningsPrimary;
	WarningListContainer warningsSecondary;

	private final RouteDataLoader.SectionLoader<RouteDefinition, LabelList> primaryBuilder = new RouteDataLoader.SectionLoader<RouteDefinition, LabelList>() {

			@Override
			public final LabelCache<LabelList> load(RouteDefinition activeRoute, byte zoomLevel, boolean accessible) {
				// The primary list is used only while a route is active; the secondary list is
				// used either way.
				Collection<Warning> warnings1 = null;
				if (activeRoute != null) {
					warnings1 = (Collection<Warning>)HashedObject.objectOf(warningsPrimary);
				}
				Collection<Warning> warnings2 = (Collection<Warning>)HashedObject.objectOf(warningsSecondary);

				int count = 0;
				if (warnings1 != null) {
					count += warnings1.size();
				}
				if (warnings2 != null) {
					count += warnings2.size();
				}

				WarningLabelCache warnings = null;
				// When neither list holds any warnings, no cache is built and null is returned.
				// For example, an empty primary list and an absent secondary list give a count of
				// 0.
				if (count > 0) {
					Collection<Warning> combined = new ArrayList<Warning>(count);
					if (warnings1 != null) {
						combined.addAll(warnings1);
					}
					if (warnings2 != null) {
						combined.addAll(warnings2);
					}
					warnings = buildWarnings(zoomLevel, combined);
				}
				return warnings;
			}
		};

	private final RouteDataLoader.SectionLoader<RouteSection, LabelList> secondaryBuilder = new RouteDataLoader.SectionLoader<RouteSection, LabelList>() {

			@Override
			public final LabelCache<LabelList> load(RouteSection section, byte zoomLevel, boolean accessible) {
				Collection<Warning> warnings = (Collection<Warning>)HashedObject.objectOf(section.routeContext);
				return buildWarnings(zoomLevel, warnings);
			}
		};

	@Override
	protected final BatchRenderer createData(TileId tile, IconStyleCache renderStyles, DrawableSetLayer labelProvider, Object source) {
		LabelList labels = (LabelList)source;
		return new BatchRenderer(RenderableGroup.create(tile, labels.labels, renderStyles));
	}

	WarningsCache(RouteDataLoader.RouteSource accessor, RenderContext renderer) {
		super(accessor, renderer, Executors.newSingleThreadExecutor(PriorityThreadFactory.createPrioritizedFactory("WarningsCache", 4)));
	}

	static boolean differs(WarningListContainer list1, WarningListContainer list2) {
		// Equal references never differ. Otherwise, one null side or unequal hashes make the lists
		// differ, so two distinct objects with the same hash count as unchanged.
		return list1 != list2 && (list1 == null || list2 == null || !list1.hash.equals(list2.hash));
	}

	@Override
	protected final SectionLoader<RouteDefinition, LabelList> getFirstSource() {
		return primaryBuilder;
	}

	@Override
	protected final SectionLoader<RouteSection, LabelList> getSecondSource() {
		return secondaryBuilder;
	}

	@Override
	protected final void bindData(RouteDataBuffers target, BatchRenderer list) {
		target.overlayBuffers = list;
	}
	protected static WarningLabelCache buildWarnings(byte zoomLevel, Collection<Warning> sources) {
		// A null source gives a null cache rather than an empty one.
		return (sources != null) ? new WarningLabelCache(zoomLevel, sources) : null;
	}
}

/*
 * Holds the map menu's content and the set of visible map items. Content is either a list of map
 * items or a list of warning waypoints, and each content setter nulls the other list and notifies
 * observers so the bound MapMenuBinding redraws. Visibility is separate: showAll makes every
 * allowed item visible, clearVisible hides them, and accepts answers the ItemFilter test from the
 * visible set.
 */
package com.welrira.ui.model;

import com.welrira.net.protocol.objects.LocationList;
import com.welrira.net.protocol.objects.WarningType;
import com.welrira.net.protocol.objects.WarningTypeList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public final class MapMenuModel extends InfoModel implements ItemFilter {

    List<MapItem> items;
    public List<WaypointInfo> warningItems;

    private final Set<MapItem> allowedItems;
    private Set<MapItem> visibleItems;

    public MapMenuModel(final Set<? extends MapItem> allowedItems) {
        // The allowed items are copied into a new HashSet, so later changes to the caller's set do
        // not reach this model.
        this.allowedItems = new HashSet<MapItem>(allowedItems);
        this.visibleItems = Collections.emptySet();
    }

    public final void setItems(final List<MapItem> items) {
        this.items = items;
        this.warningItems = null;
        this.notifyObservers();
    }

    public final void setWarnings(final LocationList locationList, final WarningTypeList warnings) {
        this.items = null;

        final List<WaypointInfo> warningItems = new ArrayList<WaypointInfo>();
        // Only warning types whose reportAs equals their own typeId become menu entries: typeId 5
        // with reportAs 5 is added, while reportAs 7 or null is skipped. The comparison unboxes
        // reportAs, so values are compared, not references.
        for (Iterator iterator = warnings.iterator(); iterator.hasNext();) {
            final WarningType warning = (WarningType)iterator.next();
            final int id = warning.typeId;

            final Integer reportAs = warning.reportAs;
            if (reportAs != null && reportAs == id)
                warningItems.add(new WaypointInfo(warning, locationList));
        }

        this.warningItems = warningItems;
        this.notifyObservers();
    }

    public final void clear() {
        this.items = null;
        this.warningItems = null;
        this.notifyObservers();
    }

    public final boolean hasContent() {
        return (this.items != null) || (this.warningItems != null);
    }

    public final void clearVisible() {
        // Observers are notified only when something was visible, so repeated calls cause no
        // redraw.
        if (!this.visibleItems.isEmpty()) {
            this.visibleItems = Collections.emptySet();
            this.notifyObservers();
        }
    }

    public final void showAll() {
        // The visible set becomes the allowed set itself, not a copy, and observers are notified
        // even if it was already shown.
        this.visibleItems = this.allowedItems;
        this.notifyObservers();
    }

    public final boolean accepts(final MapItem item) {
        return this.visibleItems.contains(item);
    }
}

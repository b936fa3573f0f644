/*
 * Observes the layered map data and holds its sorted records, refreshing them and notifying its
 * own observers on each change. The setters notify only when the value actually changes. The
 * constructor registers as an observer first and then loads the initial records.
 */
package com.welrira.ui.model;

import com.welrira.services.LayeredMapData;
import com.welrira.services.SortableSegment;
import com.welrira.ui.event.ModelListener;

import java.util.List;

public final class TrafficLegendModel extends InfoModel implements ModelListener {
	boolean useAlternateColors;
    List<SortableSegment> entries;
    public boolean visible;

	public TrafficLegendModel(LayeredMapData mapManager) {
		mapManager.addObserver(this);
		this.entries = mapManager.getSortedRecords();
	}

    public final void setVisible(boolean visible) {
        if (this.visible != visible) {
            this.visible = visible;
            notifyObservers();
        }
    }

    public final void setUseAlternateColors(boolean use) {
        if (this.useAlternateColors != use) {
            this.useAlternateColors = use;
            notifyObservers();
        }
    }

	@Override
	public final void onModelChanged(InfoModel model) {
        this.entries = ((LayeredMapData) model).getSortedRecords();
		notifyObservers();
	}
}

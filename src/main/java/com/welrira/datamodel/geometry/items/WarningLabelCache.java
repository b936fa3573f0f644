/*
 * Sorts warnings into tiles at one zoom level. For each warning, the constructor finds its tile,
 * fetches or creates that tile's LabelList in the inherited cache, and appends an icon item.
 * Warnings in the same tile share one list, and an empty collection leaves the cache empty.
 */
package com.welrira.datamodel.geometry.items;

import com.welrira.datamodel.geometry.IconItem;
import com.welrira.datamodel.geometry.LabelCache;
import com.welrira.datamodel.geometry.LabelList;
import com.welrira.datamodel.maps.compact.TileId;
import com.welrira.net.protocol.objects.Warning;
import com.welrira.ui.graphics.icons.IconStoreKind;

import java.util.Collection;

/**
 * Warning icons sorted into the tiles of one zoom level; each warning shows the icon of its type.
 */
public final class WarningLabelCache extends LabelCache<LabelList> {

    public WarningLabelCache(byte zoomLevel, Collection<Warning> warnings) {
        for (Warning warning : warnings) {
            TileId tile = TileId.tileOfPoint(zoomLevel, warning.location);
            LabelList list = cache.get(tile);
            // A tile's list is created with its first warning, so tiles without warnings get no
            // entry.
            if (list == null) {
                list = new LabelList();
                cache.put(tile, list);
            }
            // The icon wraps a LocationMirror holding the warning id cast to int and its location,
            // and typeId selects the icon within the WARNING store.
            list.labels.add(new IconItem(new LocationMirror((int) warning.id, warning.location),
                IconStoreKind.WARNING, warning.typeId));
        }
    }

}

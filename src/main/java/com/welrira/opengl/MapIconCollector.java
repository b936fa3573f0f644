/*
 * Gathers everything to draw as drawable sources. Caller-supplied located items all share one key
 * and come first, followed by transport icons, place-category icons, indexed labels and warning
 * icons, in that order. Icons get keys from their priority and kind, and labels from their index.
 */
package com.welrira.opengl;

import com.welrira.datamodel.geometry.RankedIconItem;
import com.welrira.datamodel.geometry.IndexedItem;
import com.welrira.datamodel.geometry.LocatedItem;
import com.welrira.ui.graphics.DrawableKey;
import com.welrira.ui.graphics.DrawableSource;
import com.welrira.ui.graphics.icons.IconStoreKind;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

final class MapIconCollector {
    final IconKindMatcher categoryIcons = new IconKindMatcher(IconStoreKind.PLACE_CATEGORY);
    final IconKindMatcher warningIcons = new IconKindMatcher(IconStoreKind.WARNING);
    final IconKindMatcher transportIcons = new IconKindMatcher(IconStoreKind.PUBLIC_TRANSPORT);
    final FilteredIconStore speedLimitIcons = new FilteredIconStore(IconStoreKind.SPEED_LIMIT_SCALED);
    final JunctionCollectionAccessor labels = new JunctionCollectionAccessor();

    /**
     * Wraps the icon's item with a key built from the icon's attributes.
     */
    private static LocatedItemDrawable toIcon(RankedIconItem icon) {
        return new LocatedItemDrawable(icon.getItem(), DrawableKey.forLayered(icon.getPriority(), icon.getIconKind()));
    }

    final List<DrawableSource> collect(Collection<LocatedItem> src, DrawableKey label) {
        // Capacity is the exact total of the five sources added below, so the list never grows
        // while it is filled.
        List<DrawableSource> output =
                new ArrayList<>(src.size() + this.transportIcons.size() + this.categoryIcons.size() + this.labels.size() + this.warningIcons.size());

        for (LocatedItem item : src) {

            // Every caller-supplied item gets the same label key.
            output.add(new LocatedItemDrawable(item, label));
        }

        for (RankedIconItem icon : this.transportIcons) {
            output.add(toIcon(icon));
        }

        for (RankedIconItem icon : this.categoryIcons) {
            output.add(toIcon(icon));
        }

        for (IndexedItem label1 : this.labels) {
            // Labels are keyed by their index rather than by priority and kind.
            output.add(new LocatedItemDrawable(label1.getItem(), DrawableKey.forDrawable(label1.getIndex())));
        }

        for (RankedIconItem icon : this.warningIcons) {
            output.add(toIcon(icon));
        }

        return output;
    }
}

/*
 * Concrete categorized landmark set whose places are built on demand: getPlace returns a new inner
 * view on each call, and that view resolves its point from the enclosing object's packed landmarks
 * by index, holding nothing but the index itself.
 */
package com.welrira.datamodel.maps.compact;

import com.welrira.datamodel.GeoLocation;
import com.welrira.datamodel.maps.Locatable;
import com.welrira.datamodel.maps.MapFeature;
import com.welrira.model.storage.PropertyBag;

public final class CompactCategorizedLandmarks extends CompactCategorizedLandmarksBase {

    public CompactCategorizedLandmarks(PropertyBag bag) {
        super(bag);
    }

    @Override
    final Locatable getPlace(int index) {
        return new CategorizedLandmarkView(index);
    }

    private final class CategorizedLandmarkView extends CompactPointBase implements MapFeature {

        private CategorizedLandmarkView(int index) {
            super(index);
        }

        @Override
        public final GeoLocation getPoint() {
            return CompactCategorizedLandmarks.this.landmarks.landmarks[this.index];
        }
    }
}

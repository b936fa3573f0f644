/*
 * Presents a LandmarkSet as an Iterable of its points, read by index, so a road can be walked in a
 * for-each loop.
 */
package com.welrira.datamodel.geometry;

import com.welrira.datamodel.GeoLocation;
import com.welrira.datamodel.maps.LandmarkSet;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * The points of a road's shape, in order.
 */
final class SegmentIterable implements Iterable<GeoLocation> {

    private final LandmarkSet shape;

    SegmentIterable(LandmarkSet shape) {
        this.shape = shape;
    }

    final int size() {
        return shape.size();
    }

    @Override
    public final Iterator<GeoLocation> iterator() {
        return new Iterator<GeoLocation>() {
            private int index;

            @Override
            public boolean hasNext() {
                // The size is read on every call rather than captured when the iterator is made.
                return index < shape.size();
            }

            @Override
            public GeoLocation next() {
                if (index >= shape.size()) {
                    throw new NoSuchElementException();
                }
                return shape.get(index++);
            }

            @Override
            public void remove() {
                // The points cannot be removed through the iterator.
                throw new UnsupportedOperationException();
            }
        };
    }

}

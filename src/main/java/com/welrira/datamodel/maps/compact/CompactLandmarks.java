/*
 * Landmark set stored column-wise: packed points plus parallel arrays for types, populations,
 * names and parent area names, all loaded from and written back to a PropertyBag under the same
 * keys. getPlace wraps an index in a new LandmarkView whose getters read the enclosing arrays at
 * that index, so views copy nothing. size is the count of packed points.
 */
package com.welrira.datamodel.maps.compact;

import com.welrira.datamodel.GeoLocation;
import com.welrira.datamodel.maps.Locatable;
import com.welrira.datamodel.maps.MapEntry;
import com.welrira.model.storage.PropertyBag;
import com.welrira.model.storage.PropertyBag.PropertyBagProvider;
import com.welrira.utils.ByteArrayJoiner;

public final class CompactLandmarks extends CompactPlaces implements PropertyBagProvider {

    final PackedLandmarks landmarks;

    /**
     * Each array is read by position, so a view's index must be valid in every array its getters
     * touch, or the access throws ArrayIndexOutOfBoundsException.
     */
    final long[] populations;
    final byte[] types;
    final String[] names;
    private final String[] parentAreaNames;

    public CompactLandmarks(PropertyBag bag) {
        this.landmarks = new PackedLandmarks(bag.getBag("landmarks"));
        this.types = bag.getBytes("types");
        this.populations = bag.getLongs("populations");
        this.names = bag.getStrings("names");
        this.parentAreaNames = bag.getStrings("parent.area.names");
    }

    @Override
    public final PropertyBag toBag() {
        final PropertyBag bag = new PropertyBag();
        bag.putBag("landmarks", this.landmarks);
        bag.putObject("types", this.types);
        bag.putObject("populations", this.populations);
        bag.putObject("names", this.names);
        bag.putObject("parent.area.names", this.parentAreaNames);
        return bag;
    }

    @Override
    final Locatable getPlace(int index) {
        return new LandmarkView(index);
    }

    @Override
    final int size() {
        return this.landmarks.landmarks.length;
    }

    @Override
    public final String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append("{");
        builder.append("landmarks=").append(this.landmarks.toString());
        // Only points and types are printed; the trailing ",..}" stands for the fields left out.
        builder.append(", types=").append(ByteArrayJoiner.joinBytes(this.types));
        builder.append(",..}");

        return builder.toString();
    }

    /**
     * Being an inner class, each view keeps a reference to the enclosing CompactLandmarks.
     */
    private final class LandmarkView extends CompactPointBase implements MapEntry {

        private LandmarkView(int index) {
            super(index);
        }

        @Override
        public final String getName() {
            return CompactLandmarks.this.names[this.index];
        }

        @Override
        public final long getTimestamp() {
            return CompactLandmarks.this.populations[this.index];
        }

        @Override
        public final byte getKind() {
            return CompactLandmarks.this.types[this.index];
        }

        @Override
        public final GeoLocation getPoint() {
            return CompactLandmarks.this.landmarks.landmarks[this.index];
        }
    }
}

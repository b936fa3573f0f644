/*
 * Immutable mean, variance and count that round-trips through a property bag under the keys mean,
 * variance and size. equals and hashCode are built on the exact bit patterns of the two doubles.
 */
package com.welrira.net.protocol.objects;

import com.welrira.model.storage.PropertyBag;
import com.welrira.model.storage.PropertyBag.PropertyBagProvider;

/**
 * Traffic statistics sample: mean, variance and sample count.
 */
public final class SampleStats implements PropertyBagProvider {
	public final double mean;
	public final double variance;
	public final int size;

	public SampleStats(double mean, double variance, int size) {
		this.mean = mean;
		this.variance = variance;
		this.size = size;
	}
	
	/**
	 * Package-private, so only code in this package can parse from a bag, as LightStatsModel does.
	 */
	SampleStats(PropertyBag obj) {
		this.mean = obj.getDouble("mean");
		this.variance = obj.getDouble("variance");
		this.size = obj.getInt("size");
	}
	
	@Override
	public final PropertyBag toBag() {
		PropertyBag bag = new PropertyBag();
		bag.putDouble("mean", this.mean);
		bag.putDouble("variance", this.variance);
		bag.putInt("size", this.size);
		return bag;
	}

	@Override
	public final boolean equals(Object obj) {
		if (this == obj) return true;
		if (!(obj instanceof SampleStats)) return false;
		SampleStats other = (SampleStats) obj;
		// Double.compare treats NaN as equal to itself and 0.0 as different from -0.0, unlike ==.
		if (Double.compare(other.mean, this.mean) != 0) return false;
		if (Double.compare(other.variance, this.variance) != 0) return false;
		return (other.size == this.size);
	}

	@Override
	public final int hashCode() {
		// doubleToLongBits matches Double.compare in equals: NaN always hashes alike, while 0.0
		// and -0.0 hash differently.
		long m = Double.doubleToLongBits(this.mean);
		long v = Double.doubleToLongBits(this.variance);
		// Folds each 64-bit pattern into 32 bits by XOR of its halves; for example, mean 1.0 has
		// bits 0x3FF0000000000000, which folds to 0x3FF00000.
		int result = (int) (m ^ (m >>> 32));
		result = 31 * result + (int) (v ^ (v >>> 32));
		return 31 * result + this.size;
	}
}

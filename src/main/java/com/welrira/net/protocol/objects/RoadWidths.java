/*
 * An immutable group of three float widths (inner, outer and highway) that converts to and from a
 * PropertyBag under the keys "inner", "outer" and "highway". equals and hashCode compare the three
 * values.
 */
package com.welrira.net.protocol.objects;

import com.welrira.model.storage.PropertyBag;
import com.welrira.model.storage.PropertyBag.PropertyBagProvider;

public final class RoadWidths implements PropertyBagProvider {
    
    private final float innerWidth;
    
    private final float outerWidth;
    
    private final float highwayWidth;

    /**
     * Values are kept as given; negative numbers, zero and NaN are not checked.
     */
    public RoadWidths(float inner, float outer, float highway) {
        this.innerWidth = inner;
        this.outerWidth = outer;
        this.highwayWidth = highway;
    }

    /**
     * Reads the same three keys that toBag writes, so a bag written by this class restores the
     * same widths.
     */
    public RoadWidths(PropertyBag source) {
        this.innerWidth = source.getFloat("inner");
        this.outerWidth = source.getFloat("outer");
        this.highwayWidth = source.getFloat("highway");
    }

    @Override
    public final PropertyBag toBag() {
        PropertyBag result = new PropertyBag();
        result.putFloat("inner", innerWidth);
        result.putFloat("outer", outerWidth);
        result.putFloat("highway", highwayWidth);
        return result;
    }

	/**
	 * Compares with float !=, so NaN widths never compare equal and 0.0 equals -0.0; hashCode
	 * matches.
	 */
	@Override
	public final boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Because the class is final, this test accepts only RoadWidths objects.
		if (!(obj instanceof RoadWidths))
			return false;
		RoadWidths other = (RoadWidths) obj;
		if (innerWidth != other.innerWidth)
			return false;
		if (outerWidth != other.outerWidth)
			return false;
		if (highwayWidth != other.highwayWidth)
			return false;
		return true;
	}

	@Override
	public final int hashCode() {
		// Adding 0f turns -0.0 into 0.0, so widths that equals treats as equal hash alike.
		int result = Float.floatToIntBits(innerWidth + 0f);
		// The three hashes are folded as (bits(inner) * 31 + bits(outer)) * 31 + bits(highway),
		// with int overflow wrapping around.
		result = 31 * result + Float.floatToIntBits(outerWidth + 0f);
		result = 31 * result + Float.floatToIntBits(highwayWidth + 0f);
		return result;
	}
    
}

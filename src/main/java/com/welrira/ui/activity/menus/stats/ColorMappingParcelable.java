/*
 * Parcelable copy of a ColorRange that holds its color, lower bound, name and long description.
 * fromMapping builds it from the protocol object. The parcel constructor reads the fields in the
 * same order writeToParcel writes them: int, float, string, string.
 */
package com.welrira.ui.activity.menus.stats;

import android.os.Parcel;
import android.os.Parcelable;

import com.welrira.net.protocol.objects.ColorRange;

public class ColorMappingParcelable implements Parcelable {
	private ColorMappingParcelable(final int color, final float weight, final String label,
	                               final String description) {
		this.index = color;
		this.weight = weight;
		this.label = label;
		this.description = description;
	}

	public static ColorMappingParcelable fromMapping(ColorRange colorMapping) {
		// The range's color is stored as index and its lower bound as weight.
		return new ColorMappingParcelable(colorMapping.color, colorMapping.lowerBound, colorMapping.name, colorMapping.longDescription);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		dest.writeInt(index);
		dest.writeFloat(weight);
		dest.writeString(label);
		dest.writeString(description);
	}

	final int index;
	final float weight;
	final String label;
	final String description;

	public static final Creator<ColorMappingParcelable> CREATOR = new Creator<ColorMappingParcelable>() {
		@Override
		public ColorMappingParcelable createFromParcel(final Parcel source) {
			return new ColorMappingParcelable(source);
		}

		@Override
		public ColorMappingParcelable[] newArray(final int size) {
			return new ColorMappingParcelable[size];
		}
	};

	/**
	 * The read order must match writeToParcel exactly, or values land in the wrong fields.
	 */
	private ColorMappingParcelable(final Parcel source) {
		this.index = source.readInt();
		this.weight = source.readFloat();
		this.label = source.readString();
		this.description = source.readString();
	}
}

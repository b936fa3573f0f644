/*
 * Parcelable holder for the bytes and size of a RawImage. fromImage turns a null image into null.
 * The byte array, width and height are written and read back in that order.
 */
package com.welrira.ui.activity.menus.stats;

import android.os.Parcel;
import android.os.Parcelable;

import com.welrira.net.protocol.objects.RawImage;

class PngImageParcelable implements Parcelable {
	private PngImageParcelable(final byte[] data, final int width, final int height) {
		// The array reference is stored as given, not copied, so later changes to the same array
		// show here.
		this.data = data;
		this.width = width;
		this.height = height;
	}

	public static PngImageParcelable fromImage(RawImage image) {
		return image != null ? new PngImageParcelable(image.rawData, image.width, image.height) : null;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		dest.writeByteArray(this.data);
		dest.writeInt(this.width);
		dest.writeInt(this.height);
	}

	final byte[] data;
	private final int width;
	private final int height;

	public static final Creator<PngImageParcelable> CREATOR = new Creator<PngImageParcelable>() {
		@Override
		public PngImageParcelable createFromParcel(final Parcel source) {
			return new PngImageParcelable(source);
		}

		@Override
		public PngImageParcelable[] newArray(final int size) {
			return new PngImageParcelable[size];
		}
	};

	protected PngImageParcelable(final Parcel source) {
		// createByteArray pairs with writeByteArray and gives null back when a null array was
		// written.
		this.data = source.createByteArray();
		this.width = source.readInt();
		this.height = source.readInt();
	}
}

/*
 * Holds one text pair as a key and value string that can travel through a Parcel, with key taken
 * from mainText and value from additionalText.
 */
package com.welrira.ui.activity.menus.stats;

import android.os.Parcel;
import android.os.Parcelable;

import com.welrira.net.protocol.objects.TextPair;

public class SimpleRowParcelable implements Parcelable {

	public static final Creator<SimpleRowParcelable> CREATOR = new Creator<SimpleRowParcelable>() {
		@Override
		public SimpleRowParcelable createFromParcel(Parcel source) {
			return new SimpleRowParcelable(source);
		}

		@Override
		public SimpleRowParcelable[] newArray(int size) {
			return new SimpleRowParcelable[size];
		}
	};

	public final String key;
	public final String value;

	/**
	 * Dereferences textPair directly, so a null pair throws here, while fromProtocol maps null to
	 * null.
	 */
	public SimpleRowParcelable(TextPair textPair) {
		this.key = textPair.mainText;
		this.value = textPair.additionalText;
	}

	/**
	 * Reads key, then value, matching writeToParcel's order; either string may come back null.
	 */
	protected SimpleRowParcelable(Parcel in) {
		this.key = in.readString();
		this.value = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.key);
		dest.writeString(this.value);
	}

	public static SimpleRowParcelable fromProtocol(TextPair textPair) {
		return textPair != null ? new SimpleRowParcelable(textPair) : null;
	}
}

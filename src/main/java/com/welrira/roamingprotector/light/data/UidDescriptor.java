/*
 * Immutable pair of a package name and a uid that can be sent through a Parcel. It is rebuilt by
 * CREATOR and printed as name_uid.
 */
package com.welrira.roamingprotector.light.data;

import android.os.Parcel;
import android.os.Parcelable;

public class UidDescriptor implements Parcelable {
	public final String packageName;
	public final int uid;

	/**
	 * Reads the string first and then the int, the same order writeToParcel writes them. Changing
	 * one order without the other would mix up the fields.
	 */
	private UidDescriptor(Parcel in) {
		this.packageName = in.readString();
		this.uid = in.readInt();
	}

	UidDescriptor(String packageName, int uid) {
		this.packageName = packageName;
		this.uid = uid;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.packageName);
		dest.writeInt(this.uid);
	}

	public static final Parcelable.Creator<UidDescriptor> CREATOR = new Parcelable.Creator<UidDescriptor>() {
		@Override
		public UidDescriptor createFromParcel(Parcel in) {
			return new UidDescriptor(in);
		}

		@Override
		public UidDescriptor[] newArray(int size) {
			return new UidDescriptor[size];
		}
	};

	@Override
	public String toString() {
		return this.packageName + "_" + this.uid;
	}
}

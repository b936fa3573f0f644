/*
 * Carries a username and password pair as a Parcelable, writing and reading the two strings in the
 * same order. Two instances are compared field by field with GeoUtils.equalsNullSafe.
 */
package com.welrira.ui.activity.registration;

import android.os.Parcel;
import android.os.Parcelable;

import com.welrira.utils.GeoUtils;

public class Credentials implements Parcelable {

	public final String username;

	public final String password;

	public Credentials(String username, String password) {
		this.username = username;
		this.password = password;
	}

	/**
	 * Reads the fields in the order writeToParcel wrote them, username then password; changing one
	 * order without the other would swap the values.
	 */
	private Credentials(Parcel parcel) {
		this.username = parcel.readString();
		this.password = parcel.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.username);
		dest.writeString(this.password);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<Credentials> CREATOR = new Creator<Credentials>() {

		@Override
		public Credentials createFromParcel(Parcel source) {
			return new Credentials(source);
		}

		@Override
		public Credentials[] newArray(int size) {
			return new Credentials[size];
		}
	};

	@Override
	public boolean equals(Object o) {
		// Null and any object that is not a Credentials, by instanceof, are unequal; subclasses
		// pass the instanceof test.
		if (this == o) {
			return true;
		} else if (o == null) {
			return false;
		} else if (!(o instanceof Credentials)) {
			return false;
		}

		final Credentials that = (Credentials) o;
		if (!GeoUtils.equalsNullSafe(username, that.username)) {
			return false;
		} else if (!GeoUtils.equalsNullSafe(password, that.password)) {
			return false;
		}

		return true;
	}
}

/*
 * Holds single sign-on login data (user name, password, a remember flag, a token, a provider and a
 * verified flag) and carries it across Android Parcels. It is built from raw values or from an
 * SsoStatusResponse, and equality covers all six fields. User name, password, remember and token
 * are public and mutable, while provider and verified are fixed at construction.
 */
package com.welrira.ui.utils;

import android.os.Parcel;
import android.os.Parcelable;

import com.welrira.logging.DebugLog;
import com.welrira.net.protocol.errors.SsoStatusResponse;
import com.welrira.utils.GeoUtils;

public class SsoData implements Parcelable {

	public String userName;
	public String password;
	public boolean remember;
	public String token;
	public final String provider;
	public final boolean verified;

	/**
	 * The loginUrl argument is stored as provider.
	 */
	public SsoData(boolean remember, String userName, String password, String token, String loginUrl, boolean verified) {
		this.userName = userName;
		this.password = password;
		this.remember = remember;
		this.token = token;
		this.provider = loginUrl;
		this.verified = verified;
    }

	/**
	 * Passes six getters of the response positionally into the main constructor, whose order is
	 * remember, userName, password, token, loginUrl, verified.
	 */
	public SsoData(SsoStatusResponse request) {
		this(request.isSsoStatus(), request.getUrl(), request.getUserAgent(), request.getServerMessage(), request.getApkUrl(), request.isCorrectMnc());
	}

	public static final Parcelable.Creator<SsoData> CREATOR = new Parcelable.Creator<SsoData>() {

        @Override public SsoData createFromParcel(Parcel source) {
            final String userName = source.readString();
            final String password = source.readString();
            // Each boolean travels as a one-element array, so each read takes element 0 of a
            // freshly created array.
            final boolean remember = source.createBooleanArray()[0];
            final String token = source.readString();
            final String loginUrl = source.readString();
            final boolean verified = source.createBooleanArray()[0];
            return new SsoData(remember, userName, password, token, loginUrl, verified);
        }

        @Override public SsoData[] newArray(int size) {
            return new SsoData[size];
        }

    };

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The order userName, password, remember, token, provider, verified must match
	 * createFromParcel above.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.userName);
		dest.writeString(this.password);
		dest.writeBooleanArray(new boolean[] { remember });
		dest.writeString(this.token);
        dest.writeString(this.provider);
        dest.writeBooleanArray(new boolean[] { verified });
	}

	/**
	 * Returns Object's default class-name-and-hash form, so no field values, the password among
	 * them, appear in the string.
	 */
	@Override
	public String toString() {
		DebugLog.isEnabled();
		return super.toString();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		} else if (obj == null) {
			return false;
		} else if (obj instanceof SsoData == false) {
			return false;
		}

		SsoData that = (SsoData) obj;
		// The booleans are boxed for equalsNullSafe. Because user name, password, remember and
		// token are mutable, two instances can stop being equal after construction.
		return GeoUtils.equalsNullSafe(this.remember, that.remember) &&
				GeoUtils.equalsNullSafe(this.userName, that.userName) &&
				GeoUtils.equalsNullSafe(this.password, that.password) &&
				GeoUtils.equalsNullSafe(this.provider, that.provider) &&
				GeoUtils.equalsNullSafe(this.verified, that.verified) &&
				GeoUtils.equalsNullSafe(this.token, that.token);
	}
}

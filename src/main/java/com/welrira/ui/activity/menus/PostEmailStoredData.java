/*
 * A parcelable pair made of an email string and an enabled flag. writeToParcel writes the email
 * and then one byte for the flag, and the private constructor reads them back in that same order.
 * equals treats two instances as equal when both the email and the flag match.
 */
package com.welrira.ui.activity.menus;

import android.os.Parcel;
import android.os.Parcelable;

import com.welrira.utils.GeoUtils;

public class PostEmailStoredData implements Parcelable {

    final String email;
    final boolean enabled;

    private PostEmailStoredData(Parcel source) {
        this.email = source.readString();
        // Any nonzero byte reads as true, which matches the 1 or 0 that writeToParcel writes.
        this.enabled = source.readByte() != 0;
    }

    public PostEmailStoredData(String email, boolean enabled) {
        this.email = email;
        this.enabled = enabled;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(email);
        dest.writeByte((byte) (enabled ? 1 : 0));
    }

    /**
     * Parcelable requires this CREATOR so instances can be rebuilt from a Parcel, and it does so
     * through the reading constructor.
     */
    public static final Creator<PostEmailStoredData> CREATOR = new Creator() {

        public PostEmailStoredData createFromParcel(Parcel source) {
            return new PostEmailStoredData(source);
        }

        public PostEmailStoredData[] newArray(int size) {
            return new PostEmailStoredData[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null) return false;
        if (!(o instanceof PostEmailStoredData))
            return false;

        PostEmailStoredData other = (PostEmailStoredData) o;
        // The emails are compared with GeoUtils.equalsNullSafe rather than by calling equals on
        // the field.
        if (!GeoUtils.equalsNullSafe(email, other.email))
            return false;
        if (enabled != other.enabled)
            return false;

        return true;
    }
}

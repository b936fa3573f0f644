/*
 * Carries the settings for a nickname editor between Android components as a Parcelable: two
 * nested parcelables, a list of nickname strings, length bounds and several flags. The Parcel
 * constructor reads the fields in exactly the order writeToParcel writes them, so any added or
 * reordered field must change in both places together.
 */
package com.welrira.socialized;

import android.os.Parcel;
import android.os.Parcelable;

public class NicknameEditorParams implements Parcelable {

    public Parcelable contact;
    public Parcelable profile;
    public String[] nicknames;
    public int minLength;
    public int maxLength;
    public boolean editable;
    public String nickname;
    public boolean verified;
    public boolean isPublic;

    /**
     * Each boolean arrives as a single byte where any nonzero value means true, and the nested
     * parcelables are resolved with this class's class loader.
     */
    public NicknameEditorParams(final Parcel in) {
        contact = in.readParcelable(NicknameEditorParams.class.getClassLoader());
        profile = in.readParcelable(NicknameEditorParams.class.getClassLoader());
        nicknames = in.createStringArray();
        minLength = in.readInt();
        maxLength = in.readInt();
        editable = in.readByte() != 0;
        nickname = in.readString();
        verified = in.readByte() != 0;
        isPublic = in.readByte() != 0;
    }

    /**
     * Used when building params in code; every field starts as null, zero or false until set.
     */
    public NicknameEditorParams() {
    }

    @Override public int describeContents() {
        return 0;
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(contact, flags);
        dest.writeParcelable(this.profile, flags);
        dest.writeStringArray(nicknames);
        dest.writeInt(minLength);
        dest.writeInt(maxLength);
        dest.writeByte((byte) (editable ? 1 : 0));
        dest.writeString(nickname);
        dest.writeByte((byte) (verified ? 1 : 0));
        dest.writeByte((byte) (isPublic ? 1 : 0));
    }

    /**
     * The framework uses this to rebuild instances from a Parcel and to allocate typed arrays of
     * them.
     */
    public static final Parcelable.Creator<NicknameEditorParams> CREATOR =
            new Parcelable.Creator<NicknameEditorParams>() {
                @Override public NicknameEditorParams createFromParcel(final Parcel in) {
                    return new NicknameEditorParams(in);
                }

                @Override public NicknameEditorParams[] newArray(final int size) {
                    return new NicknameEditorParams[size];
                }
            };
}

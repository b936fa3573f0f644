/*
 * Immutable row model for point lists. It holds texts, a FavoriteLocation, left and right icons,
 * ordering, state flags, an optional badge and a type, and reports itself as a POINT item. Three
 * constructors chain down to the full one, filling defaults for the values they omit. Every field
 * is written to and read from a Parcel in one fixed order, and equals compares all fourteen
 * fields.
 */
package com.welrira.ui.utils;

import android.os.Parcel;
import android.os.Parcelable;

import com.welrira.net.protocol.objects.FavoriteLocation;
import com.welrira.ui.graphics.DrawableKey;
import com.welrira.utils.DataChunkParcelable;
import com.welrira.utils.GeoUtils;

public class PointListItem implements Parcelable, IPointListItem {

	public final boolean enabled;
	public final String title;
	public final String subtitle;
	public final String detail;
	public final FavoriteLocation location;
	public final DrawableKey rightIcon;
	public final DrawableKey leftIcon;
	public final int sortOrder;
	private final boolean selectable;
	public final boolean highlighted;
	/**
	 * Boxed so a row can have no badge; null survives parceling through writeValue and readValue.
	 */
	public final Integer badge;
	public final ItemType itemType;
	public final String tag;
	public final String note;

	public enum ItemType {
		PUBLIC_TRANSPORT, DEFAULT
	}

	/**
	 * Full constructor that every other constructor ends in, so a new field needs a parameter here
	 * plus entries in both Parcel methods and in equals.
	 */
	PointListItem(String title, String subtitle, FavoriteLocation location, DrawableKey leftIcon, String detail, DrawableKey rightIcon, int sortOrder, boolean selectable, boolean highlighted, Integer badge, ItemType itemType, String tag,
			boolean enabled, String note) {
		this.title = title;
		this.subtitle = subtitle;
		this.location = location;
		this.detail = detail;
		this.leftIcon = leftIcon;
		this.rightIcon = rightIcon;
		this.sortOrder = sortOrder;
		this.selectable = selectable;
		this.highlighted = highlighted;
		this.badge = badge;
		this.itemType = itemType;
		this.tag = tag;
		this.enabled = enabled;
		this.note = note;
	}

	/**
	 * Fills tag with null and enabled with false.
	 */
	PointListItem(String title, String subtitle, FavoriteLocation location, DrawableKey iconDrawable, String detail, DrawableKey rightIcon, int sortOrder, boolean selectable, boolean highlighted, Integer badge, ItemType itemType, String note) {
		this(title, subtitle, location, iconDrawable, detail, rightIcon, sortOrder, selectable, highlighted, badge, itemType, null, false, note);
	}

	/**
	 * Sets sortOrder to 0, selectable to false, and badge and note to null, then goes through the
	 * twelve-argument constructor, so tag is null as well.
	 */
	public PointListItem(String title, String subtitle, FavoriteLocation location, DrawableKey icon, String detail, DrawableKey rightIcon, boolean enabled, ItemType itemType) {
		this(title, subtitle, location, icon, detail, rightIcon, 0, false, enabled, null, itemType, null);
	}

	/**
	 * Write order is left icon, right icon, title, subtitle, detail, location, sortOrder,
	 * selectable, highlighted, badge, itemType, tag, enabled, note. The Parcel constructor reads
	 * in exactly this order, so both must change together.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeParcelable(leftIcon, flags);
		out.writeParcelable(rightIcon, flags);
		out.writeString(title);
		out.writeString(subtitle);
		out.writeString(detail);
        // location travels as a DataChunkParcelable built from it and is rebuilt with
        // FavoriteLocation.fromStorage on read.
        out.writeParcelable(DataChunkParcelable.fromBuilder(location), flags);
		out.writeInt(sortOrder);
		out.writeByte((byte) (selectable ? 1 : 0));
		out.writeByte((byte) (highlighted ? 1 : 0));
		out.writeValue(badge);
		// The enum is written as a Serializable, and a null type reads back as null.
		out.writeSerializable(itemType);
		out.writeString(tag);
		out.writeByte((byte) (enabled ? 1 : 0));
		out.writeString(note);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<PointListItem> CREATOR = new Creator<PointListItem>() {

		@Override public final PointListItem createFromParcel(Parcel source) {
            return new PointListItem(source);
        }

		@Override public final PointListItem[] newArray(int size) {
            return new PointListItem[size];
        }
    };

	protected PointListItem(Parcel in) {
		this.leftIcon = in.readParcelable(DrawableKey.class.getClassLoader());
		this.rightIcon = in.readParcelable(DrawableKey.class.getClassLoader());
		this.title = in.readString();
		this.subtitle = in.readString();
		this.detail = in.readString();
        this.location = FavoriteLocation.fromStorage(DataChunkParcelable.readFromParcel(in));
		this.sortOrder = in.readInt();
		// The booleans were written as 1 or 0, so comparing with 1 here and with 0 for enabled
		// below give the same result.
		this.selectable = in.readByte() == 1;
		this.highlighted = in.readByte() == 1;
		this.badge = (Integer) in.readValue(Integer.class.getClassLoader());
		this.itemType = (ItemType) in.readSerializable();
		this.tag = in.readString();
		this.enabled = in.readByte() == 0 ? false : true;
		this.note = in.readString();
	}

	@Override
	public final IPointListItemType getItemType() {
		return IPointListItemType.POINT;
	}

	/**
	 * Accepts subclasses through instanceof and compares all fourteen fields, the nullable ones
	 * through GeoUtils.equalsNullSafe.
	 */
	@Override
	public boolean equals(Object other) {
		if (this == other) {
			return true;
		} else if (other == null) {
			return false;
		} else if (other instanceof PointListItem == false) {
			return false;
		} else {
			PointListItem that = (PointListItem) other;
			return GeoUtils.equalsNullSafe(this.leftIcon, that.leftIcon) &&
					GeoUtils.equalsNullSafe(this.rightIcon, that.rightIcon) &&
					GeoUtils.equalsNullSafe(this.title, that.title) &&
					GeoUtils.equalsNullSafe(this.subtitle, that.subtitle) &&
					GeoUtils.equalsNullSafe(this.detail, that.detail) &&
					GeoUtils.equalsNullSafe(this.location, that.location) &&
					this.sortOrder == that.sortOrder &&
					this.selectable == that.selectable &&
					this.highlighted == that.highlighted &&
					GeoUtils.equalsNullSafe(this.badge, that.badge) &&
					this.itemType == that.itemType &&
					this.enabled == that.enabled &&
					GeoUtils.equalsNullSafe(this.tag, that.tag) &&
					GeoUtils.equalsNullSafe(this.note, that.note);
		}
	}

}

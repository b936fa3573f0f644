/*
 * Builds the detail rows for a place point and copies the same texts into a draft. Also defines
 * the parcelable value object that carries finished point details between components. buildDetails
 * adds one row per non-blank text and records each text in the draft, so draft must be assigned
 * before it is called. PointsInfo writes its five strings and then its three structured parts,
 * each wrapped as a data chunk. Its parcel constructor reads them back in that same order.
 */
package com.welrira.ui.controller;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

import com.welrira.Orange.R;
import com.welrira.datamodel.GeoLocation;
import com.welrira.datamodel.NamedAddress;
import com.welrira.datamodel.Position;
import com.welrira.model.storage.BagHolder;
import com.welrira.net.protocol.objects.AddressStructure;
import com.welrira.net.protocol.objects.ParkingAttributes;
import com.welrira.net.protocol.objects.PlaceDescriptor;
import com.welrira.net.protocol.objects.PlaceInfo;
import com.welrira.ui.activity.core.BaseActivity;
import com.welrira.ui.activity.map.fragments.point.PointHeaderPanel;
import com.welrira.ui.utils.IPointDetailsAttribute;
import com.welrira.ui.utils.PointDetailsSpannedAttribute;
import com.welrira.utils.DataChunkParcelable;
import com.welrira.utils.Formatter;

import java.text.DecimalFormat;

public final class PointsDetailsManager {
	private final BaseActivity context;
	public PointHeaderPanel pointView;
	public PointsDetailsManager.PointsInfo.PointsInfoDraft draft;

	public PointsDetailsManager(BaseActivity context) {
		this.context = context;
	}

	/**
	 * Fills the parking_under string with the formatted opening and the named unit.
	 * DecimalFormat's default pattern uses the default locale's grouping and separator. A whole
	 * value such as 2.0 prints as "2", and 2.5 prints as "2.5". The opening must not be null.
	 */
	public final String formatParkingUnder(Double opening, int unitStringId) {
		DecimalFormat decimalFormat = new DecimalFormat();
		decimalFormat.setDecimalSeparatorAlwaysShown(false);
		return String.format(getString(R.string.parking_under), decimalFormat.format(opening), getString(unitStringId));
	}
	
	public final IPointDetailsAttribute buildDetails(Spanned openings, SpannableStringBuilder descriptions, 
				SpannableStringBuilder phones, SpannableStringBuilder email, boolean dialerOnly, 
				IPointDetailsAttribute.PointDetailAttributeType type) {
		// Each non-blank text adds one row with its icon and is copied into the matching draft
		// field. Blank or null texts add nothing and leave that draft field as it was.
		PointDetailsSpannedAttribute result = new PointDetailsSpannedAttribute(type);
		if (Formatter.isNotBlank(openings)) {
			result.addSpannedRow(getDrawable(R.drawable.place_details_hours), openings);
			draft.hours = openings.toString();
		}
		
		if(Formatter.isNotBlank(descriptions)) {
			final Drawable description = getDrawable(R.drawable.place_details_phone);
			// With dialerOnly, the description text goes through addLinkedRow instead of being
			// added as plain spanned text.
			if(dialerOnly) {
				result.addLinkedRow(description, descriptions, 4);
			} else {
				result.addSpannedRow(description, descriptions);
			}
			draft.description = descriptions.toString();
		}
		if(Formatter.isNotBlank(phones)) {
			result.addLinkedRow(getDrawable(R.drawable.place_details_www), phones, 1);
			draft.phone = phones.toString();
		}

		if (Formatter.isNotBlank(email)) {
			result.addLinkedRow(getDrawable(R.drawable.place_details_email), email, 2);
			draft.email = email.toString();
		}
		// Returns null when the attribute's view type is zero or negative, so callers must handle
		// a null result.
		return result.getViewType() <= 0 ? null : result;
	}

	public final Drawable getDrawable(int drawableId) {
		// Resolved through the activity's resources on every call; nothing is cached here.
		return context.getResources().getDrawable(drawableId);
	}

	public final String getString(int resId) {
		return context.getString(resId);
	}

	/**
	 * Snapshot of a point's contact texts and structured data. Every field may be null, both from
	 * the constructor and after reading from a parcel.
	 */
	public static class PointsInfo implements Parcelable {

		public final String phone;
		public final String website;
		public final String hours;
		public final String email;
		public final String description;
		public final ParkingAttributes parkingAttributes;
		public final com.welrira.net.protocol.objects.AddressStructure addressStructure;
		public final PlaceDescriptor placeDescriptor;

		public PointsInfo(String phones, String website, String hours,
				String email, String descriptions, ParkingAttributes attributes,
				AddressStructure addressStructure, PlaceDescriptor placeDescriptor) {
			this.phone = phones;
			this.website = website;
			this.hours = hours;
			this.email = email;
			this.description = descriptions;
			this.parkingAttributes = attributes;
			this.addressStructure = addressStructure;
			this.placeDescriptor = placeDescriptor;
		}

		@Override
		public String toString() {
			return String
					.format("PointsInfo={phone=%s, website=%s, hours=%s, email=%s, description=%s, parkingAttributes=%s}",
							this.phone, this.website, this.hours, this.email,
							this.description, this.parkingAttributes);
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(this.phone);
			dest.writeString(this.website);
			dest.writeString(this.hours);
			dest.writeString(this.email);
			dest.writeString(this.description);

			dest.writeParcelable(
					DataChunkParcelable.fromBuilder(this.parkingAttributes), 0);
			dest.writeParcelable(
					DataChunkParcelable.fromBuilder(this.addressStructure), 0);
			dest.writeParcelable(
					DataChunkParcelable.fromBuilder(this.placeDescriptor), 0);
		}

		/**
		 * Reads fields back in the order writeToParcel wrote them. A null chunk leaves the
		 * matching structured field null.
		 */
		protected PointsInfo(Parcel in) {
			this.phone = in.readString();
			this.website = in.readString();
			this.hours = in.readString();
			this.email = in.readString();
			this.description = in.readString();

			// The first two chunks are read as BagHolder and rebuilt from their bag. The third is
			// read as a DataChunkParcelable and passed to PlaceDescriptor.fromStorage.
			BagHolder bh = DataChunkParcelable.readFromParcel(in);
			this.parkingAttributes = bh != null ? new ParkingAttributes(
					bh.getBag()) : null;

			bh = DataChunkParcelable.readFromParcel(in);
			this.addressStructure = bh != null ? new AddressStructure(
					bh.getBag()) : null;
			
			DataChunkParcelable chunk = DataChunkParcelable.readFromParcel(in);
			this.placeDescriptor = chunk != null 
					? PlaceDescriptor.fromStorage(chunk)
					: null;
		}

		/**
		 * Android uses this to rebuild instances from a parcel; it delegates to the protected
		 * parcel constructor.
		 */
		public static final Parcelable.Creator<PointsInfo> CREATOR = new Creator<PointsDetailsManager.PointsInfo>() {

			@Override
			public PointsDetailsManager.PointsInfo createFromParcel(Parcel source) {
				return new PointsDetailsManager.PointsInfo(source);
			}

			@Override
			public PointsDetailsManager.PointsInfo[] newArray(int size) {
				return new PointsDetailsManager.PointsInfo[size];
			}

		};

		/**
		 * Mutable collector filled field by field while details are built, for example by
		 * buildDetails.
		 */
		public static final class PointsInfoDraft {
			public String phone;
			public String description;
			public String website;
			public AddressStructure extraData;
			public final PlaceDescriptor pointData;
			public String hours;
			public String email;
			public ParkingAttributes parkingAttributes;
			
			/**
			 * The descriptor must be non-null, since its location is read at once. extraData stays
			 * null unless the location resolves to a NamedAddress.
			 */
			public PointsInfoDraft(PlaceInfo pointData) {
				this.pointData = pointData.descriptor;
				final Position position = this.pointData.location;
				if (position != null) {
					final GeoLocation geoLocation = position.getLocation();
					if (geoLocation instanceof NamedAddress) {
						this.extraData = ((NamedAddress) geoLocation).addressStructure;
					}
				}
			}
		}
	}
}

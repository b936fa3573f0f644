/*
 * Holds the five texts of the help screens: two driving descriptions, the policy and partner page
 * URLs, and a disclaimer in HTML. fromResponse copies them from a DrivingRegulations object. The
 * Parcel methods write and read them as five values in field order.
 */
package com.welrira.ui.activity.menus.stats;

import android.os.Parcel;
import android.os.Parcelable;

import com.welrira.net.protocol.objects.DrivingRegulations;

public class PzuUBIHelpPageParcelable implements Parcelable {

	/**
	 * Package-private fields read directly by the help activities.
	 */
	final String lawfulDrivingDescription;
	final String smoothDrivingDescription;
	final String policyUrl;
	final String pzuPageUrl;

	final String disclaimerHtml;

	/**
	 * Private, so instances come only from fromResponse or the CREATOR.
	 */
	private PzuUBIHelpPageParcelable(String lawfulDriving, String smoothDriving, String policyUrl, String pzuUrl, String disclaimerHtml) {
		this.lawfulDrivingDescription = lawfulDriving;
		this.smoothDrivingDescription = smoothDriving;
		this.policyUrl = policyUrl;
		this.pzuPageUrl = pzuUrl;
		this.disclaimerHtml = disclaimerHtml;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// writeValue tags each value with its type, so a null string is written and read back as
		// null.
		dest.writeValue(this.lawfulDrivingDescription);
		dest.writeValue(this.smoothDrivingDescription);
		dest.writeValue(this.policyUrl);
		dest.writeValue(this.pzuPageUrl);
		dest.writeValue(this.disclaimerHtml);
	}

	public static final Creator<PzuUBIHelpPageParcelable> CREATOR = new Creator<PzuUBIHelpPageParcelable>() {

		@Override
		public PzuUBIHelpPageParcelable createFromParcel(Parcel source) {
			return new PzuUBIHelpPageParcelable(source);
		}

		@Override
		public PzuUBIHelpPageParcelable[] newArray(int size) {
			return new PzuUBIHelpPageParcelable[size];
		}

	};

	public static PzuUBIHelpPageParcelable fromResponse(DrivingRegulations regulationsInfo)
	{
		// Returns null for a null input, a case PzuStatsData also checks before calling.
		PzuUBIHelpPageParcelable pzuUBIHelpPageParcelable = null;
		if (regulationsInfo != null)
		{
			String lawfulDriving = regulationsInfo.lawfullyDrivingDescription;
			// partnerDriveUri becomes pzuPageUrl and regulationsUri becomes policyUrl; the constructor
			// arguments are ordered smoothDriving before the URLs.
			String pzuUri = regulationsInfo.partnerDriveUri;
			String policyUri = regulationsInfo.regulationsUri;
			String smoothDriving = regulationsInfo.smoothDrivingDescription;
			String disclaimerHtml = regulationsInfo.disclaimerHtml;
			pzuUBIHelpPageParcelable = new PzuUBIHelpPageParcelable(lawfulDriving, smoothDriving, policyUri, pzuUri, disclaimerHtml);
		}
		return pzuUBIHelpPageParcelable;
	}

	private PzuUBIHelpPageParcelable(Parcel in) {
		// Reads must follow the write order exactly; swapping two lines would, for example, swap
		// policyUrl with the partner page URL.
		this.lawfulDrivingDescription = (String) in.readValue(String.class.getClassLoader());
		this.smoothDrivingDescription = (String) in.readValue(String.class.getClassLoader());
		this.policyUrl = (String) in.readValue(String.class.getClassLoader());
		this.pzuPageUrl = (String) in.readValue(String.class.getClassLoader());
		this.disclaimerHtml = (String) in.readValue(String.class.getClassLoader());
	}
}

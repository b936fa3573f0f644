/*
 * Bundles the three page models, the color mappings, the variant name and an optional help page
 * behind the stats screen, built from protocol objects and passable through a Parcel. getTabs
 * hands the pages out as tab entries in the order the pager expects. writeToParcel and the Parcel
 * constructor must keep one shared field order.
 */
package com.welrira.ui.activity.menus.stats;

import android.os.Parcel;
import android.os.Parcelable;

import com.welrira.Orange.R;
import com.welrira.net.protocol.objects.ColorRange;
import com.welrira.net.protocol.objects.DrivingRegulations;
import com.welrira.net.protocol.objects.LoyaltyCard;
import com.welrira.net.protocol.objects.StatsSummary;
import com.welrira.net.protocol.objects.TripsList;

import java.util.ArrayList;

public class PzuStatsData implements Parcelable {

	/**
	 * Builds a new list on every call: always routes, statistics and drive card in that order,
	 * each tagged with its tab title string resource.
	 */
	public final ArrayList<PageEntry> getTabs() {
		ArrayList<PageEntry> tabs = new ArrayList<>(3);
		tabs.add(new PageEntry(R.string.pzu_tab_routes, recentTripsPage));
		tabs.add(new PageEntry(R.string.pzu_tab_stats, statsPage));
		tabs.add(new PageEntry(R.string.pzu_tab_card, driveCardPage));
		return tabs;
	}

	private final UBIRecentTripsStatsPageParcelable recentTripsPage;
	private final PzuUbiStatsPageParcelable statsPage;
	private final PzuDriveCardPageParcelable driveCardPage;

	final ArrayList<ColorMappingParcelable> colorMappings;

	final String variant;

	/**
	 * Null when the response had no driving regulations. It is not final because the Parcel
	 * constructor sets it only when the flag byte is 1.
	 */
	PzuUBIHelpPageParcelable helpPage;


	public static final Creator<PzuStatsData> CREATOR = new Creator<PzuStatsData>() {

		@Override
		public PzuStatsData createFromParcel(Parcel source) {
			return new PzuStatsData(source);
		}

		@Override
		public PzuStatsData[] newArray(int size) {
			return new PzuStatsData[size];
		}
	};

	public PzuStatsData(String appVariant, TripsList trips, StatsSummary graphs, DrivingRegulations regulationsInfo, LoyaltyCard card,  ColorRange[] mappings) {
		this.variant = appVariant;
		recentTripsPage = UBIRecentTripsStatsPageParcelable.fromProtocol(trips);
		driveCardPage = PzuDriveCardPageParcelable.fromCard(card);
		statsPage = PzuUbiStatsPageParcelable.fromProtocol(graphs);
		helpPage = null;
		if (regulationsInfo != null)
		{
			helpPage = PzuUBIHelpPageParcelable.fromResponse(regulationsInfo);
		}
		// mappings must be non-null, since toColorMappings iterates it directly; each range is
		// converted in order.
		colorMappings = toColorMappings(mappings);

	}

	private static ArrayList<ColorMappingParcelable> toColorMappings(ColorRange[] mappings) {
		ArrayList<ColorMappingParcelable> result = new ArrayList<>();
		for (ColorRange mapping : mappings)
			result.add(ColorMappingParcelable.fromMapping(mapping));
		return result;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Write order is variant, trips page, statistics page, flag byte with optional help page,
	 * drive card, color mappings. The Parcel constructor reads in this same order, and reordering
	 * one side misaligns every later field.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.variant);
		dest.writeParcelable(this.recentTripsPage, flags);
		dest.writeParcelable(this.statsPage, flags);
		// The help page is optional, so a presence flag precedes it
		if (helpPage != null)
		{
			dest.writeByte((byte)1);
			dest.writeParcelable(this.helpPage, flags);
		}
		else
		{
			dest.writeByte((byte)0);
		}
		dest.writeParcelable(this.driveCardPage, flags);
		dest.writeTypedList(this.colorMappings);
	}

	private PzuStatsData(Parcel in) {
		this.variant = in.readString();
		this.recentTripsPage = in.readParcelable(UBIRecentTripsStatsPageParcelable.class.getClassLoader());
		this.statsPage = in.readParcelable(PzuUbiStatsPageParcelable.class.getClassLoader());

		// A 0 flag leaves helpPage null and goes straight on to the drive card.
		if (in.readByte() == (byte)1)
		{
			this.helpPage = in.readParcelable(PzuUBIHelpPageParcelable.class.getClassLoader());
		}
		this.driveCardPage = in.readParcelable(PzuDriveCardPageParcelable.class.getClassLoader());
		this.colorMappings = in.createTypedArrayList(ColorMappingParcelable.CREATOR);
	}
}

/*
 * Wraps a stats summary's graph set and two Long values in a Parcelable so a stats page can travel
 * through a Parcel. fromProtocol converts a StatsSummary and turns its graphs into a
 * StatsGraphsParcelable. The parcel constructor rebuilds the three fields in the order
 * writeToParcel writes them.
 */
package com.welrira.ui.activity.menus.stats;

import android.os.Parcel;
import android.os.Parcelable;

import com.welrira.net.protocol.objects.StatsSummary;
import com.welrira.net.protocol.objects.GraphSet;

public class PzuUbiStatsPageParcelable implements Parcelable {

	public static final Creator<PzuUbiStatsPageParcelable> CREATOR = new Creator<PzuUbiStatsPageParcelable>() {
		@Override
		public PzuUbiStatsPageParcelable createFromParcel(Parcel parcel) {
			return new PzuUbiStatsPageParcelable(parcel);
		}

		@Override
		public PzuUbiStatsPageParcelable[] newArray(int i) {
			return new PzuUbiStatsPageParcelable[i];
		}
	};

	final StatsGraphsParcelable graphs;
	final Long fromDate;
	final Long toDate;

	/**
	 * Private, so instances come only from fromProtocol or from CREATOR.
	 */
	private PzuUbiStatsPageParcelable(GraphSet graphSet, Long fromDate, Long toDate) {
		graphs = StatsGraphsParcelable.fromProtocol(graphSet);
		this.fromDate = fromDate;
		this.toDate = toDate;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(this.graphs, flags);
		// writeValue tags each Long with its type, so a null fromDate or toDate comes back as null
		// rather than failing.
		dest.writeValue(this.fromDate);
		dest.writeValue(this.toDate);
	}

	public static PzuUbiStatsPageParcelable fromProtocol(StatsSummary summary) {
		// fromDate receives the summary's totalDistance and toDate its totalTime; a null summary
		// yields null, not an empty page.
		return summary == null ? null : new PzuUbiStatsPageParcelable(summary.graphs, summary.totalDistance, summary.totalTime);
	}

	private PzuUbiStatsPageParcelable(Parcel in) {
		this.graphs = in.readParcelable(StatsGraphsParcelable.class.getClassLoader());
		this.fromDate = (Long) in.readValue(Long.class.getClassLoader());
		this.toDate = (Long) in.readValue(Long.class.getClassLoader());
	}
}

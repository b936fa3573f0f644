/*
 * Holds one page of ranking results plus the current user's own standing, built from a
 * RankingResponse and flattened to a Parcel. The protocol-level page is written through
 * DataChunkParcelable and rebuilt with RankingPage.fromStorage. Every other field is written and
 * read back in one fixed order.
 */
package com.welrira.ui.activity.menus.stats;

import android.os.Parcel;
import android.os.Parcelable;

import com.welrira.net.protocol.errors.RankingResponse;
import com.welrira.utils.DataChunkParcelable;

public class RankingPage implements Parcelable {

	public static final Creator<RankingPage> CREATOR = new Creator<RankingPage>() {
		@Override
		public RankingPage createFromParcel(Parcel source) {
			return new RankingPage(source);
		}

		@Override
		public RankingPage[] newArray(int size) {
			return new RankingPage[size];
		}
	};

	final int position;
	final int total;
	final com.welrira.net.protocol.objects.RankingPage entry;

	final int points;
	final long timestamp;
	final String label;
	final int count;

	/**
	 * request must be non-null. points takes the user's rank, timestamp the user's points and
	 * label the nickname, while count records resultsPerPage.
	 */
	public RankingPage(int position, int total, RankingResponse request, int resultsPerPage) {
		this.position = position;
		this.total = total;
		this.entry = request.getRankingPage();
		this.points = request.getUserRank();
		this.timestamp = request.getUserPoints();
		this.label = request.getUserNickname();
		this.count = resultsPerPage;
	}

	/**
	 * Reads the fields in exactly the order writeToParcel writes them, so reordering either side
	 * shifts every later value and breaks the restore.
	 */
	protected RankingPage(Parcel in) {
		this.position = in.readInt();
		this.total = in.readInt();
		this.entry = com.welrira.net.protocol.objects.RankingPage.fromStorage(DataChunkParcelable.readFromParcel(in));
		this.points = in.readInt();
		this.timestamp = in.readLong();
		this.label = in.readString();
		this.count = in.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.position);
		dest.writeInt(this.total);
		dest.writeParcelable(DataChunkParcelable.fromBuilder(this.entry), flags);
		dest.writeInt(this.points);
		dest.writeLong(this.timestamp);
		dest.writeString(this.label);
		dest.writeInt(this.count);
	}
}

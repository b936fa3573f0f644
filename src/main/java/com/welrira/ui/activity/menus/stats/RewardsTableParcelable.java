/*
 * Turns a PeriodsInfo into a Parcelable table: the summary pair becomes the header, the active
 * period the footer and each previous period one row, while the hint and disclaimer become title
 * and note. Rows are built with SimpleRowParcelable.fromProtocol. The table is written to and read
 * from a Parcel in one fixed order.
 */
package com.welrira.ui.activity.menus.stats;

import android.os.Parcel;
import android.os.Parcelable;

import com.welrira.net.protocol.objects.PeriodsInfo;
import com.welrira.net.protocol.objects.TextPair;

class RewardsTableParcelable implements Parcelable {
	public static final Creator<RewardsTableParcelable> CREATOR = new Creator<RewardsTableParcelable>() {
		@Override
		public RewardsTableParcelable createFromParcel(Parcel in) {
			return new RewardsTableParcelable(in);
		}

		@Override
		public RewardsTableParcelable[] newArray(int size) {
			return new RewardsTableParcelable[size];
		}
	};
	final SimpleRowParcelable header;
	final SimpleRowParcelable footer;
	final SimpleRowParcelable rows[];
	final String title;
	final String note;

	/**
	 * previousPeriods must be non-null, and a null entry in it becomes a null row because
	 * fromProtocol returns null for it. For example, three previous periods give a rows array of
	 * length 3 in the same order.
	 */
	private RewardsTableParcelable(PeriodsInfo periodsInfo) {
		this.header = SimpleRowParcelable.fromProtocol(periodsInfo.summary);
		this.footer = SimpleRowParcelable.fromProtocol(periodsInfo.activePeriod);
		TextPair[] previousPeriods = periodsInfo.previousPeriods;
		this.rows = new SimpleRowParcelable[previousPeriods.length];
		for (int i = 0; i < previousPeriods.length; i++)
			this.rows[i] = SimpleRowParcelable.fromProtocol(previousPeriods[i]);
		this.title = periodsInfo.hint;
		this.note = periodsInfo.disclaimer;
	}

	protected RewardsTableParcelable(Parcel in) {
		this.header = in.readParcelable(SimpleRowParcelable.class.getClassLoader());
		this.footer = in.readParcelable(SimpleRowParcelable.class.getClassLoader());
		// readParcelableArray returns a Parcelable[], which cannot be cast to
		// SimpleRowParcelable[] as a whole, so each element is cast into a new typed array.
		Parcelable[] rowsArray = in.readParcelableArray(SimpleRowParcelable.class.getClassLoader());
		this.rows = new SimpleRowParcelable[rowsArray.length];
		for (int i = 0; i < rowsArray.length; i++) {
			this.rows[i] = (SimpleRowParcelable) rowsArray[i];
		}
		this.title = in.readString();
		this.note = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(this.header, flags);
		dest.writeParcelable(this.footer, flags);
		dest.writeParcelableArray(this.rows, flags);
		dest.writeString(this.title);
		dest.writeString(this.note);
	}

	public static RewardsTableParcelable fromProtocol(PeriodsInfo periodsInfo) {
		return periodsInfo != null ? new RewardsTableParcelable(periodsInfo) : null;
	}
}

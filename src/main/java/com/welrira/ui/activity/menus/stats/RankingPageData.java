/*
 * Parcelable page data whose items are RankingPage objects, with the content held by
 * AbstractPageData.
 */
package com.welrira.ui.activity.menus.stats;

import android.os.Parcel;
import android.os.Parcelable;

import com.welrira.net.protocol.objects.IdentifierList;

public class RankingPageData extends AbstractPageData<RankingPage> implements Parcelable {
	public static final Creator<RankingPageData> CREATOR = new Creator<RankingPageData>() {
		@Override
		public RankingPageData createFromParcel(Parcel source) {
			return new RankingPageData(source);
		}

		@Override
		public RankingPageData[] newArray(int size) {
			return new RankingPageData[size];
		}
	};

	public RankingPageData(IdentifierList page) {
		super(page);
	}

	/**
	 * Hands the superclass RankingPage.class along with the parcel, naming the item type of this
	 * page data.
	 */
	protected RankingPageData(Parcel in) {
		super(in, RankingPage.class);
	}
}

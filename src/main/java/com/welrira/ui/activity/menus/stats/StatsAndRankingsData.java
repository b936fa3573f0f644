/*
 * Holds the data of the stats page, the ranking page and the friends ranking page, so that
 * StatsActivity can keep it in its saved state as a Parcelable. Each field is written to the
 * Parcel and read back in the same fixed order.
 */
package com.welrira.ui.activity.menus.stats;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Data of the stats page and of the two ranking pages.
 */
public class StatsAndRankingsData implements Parcelable {

    final StatsPageData statsPage;
    /**
     * The two ranking fields have the same type, so only their order in the Parcel tells them
     * apart.
     */
    final RankingPageData rankingPage;
    final RankingPageData friendsRankingPage;

    public StatsAndRankingsData(StatsPageData statsPage, RankingPageData rankingPage, RankingPageData friendsRankingPage) {
        this.statsPage = statsPage;
        this.rankingPage = rankingPage;
        this.friendsRankingPage = friendsRankingPage;
    }

    /* Parcelable */

    protected StatsAndRankingsData(Parcel in) {
        // Reads in exactly the order writeToParcel writes; swapping either side alone would swap
        // the two ranking pages.
        this.statsPage = in.readParcelable(StatsPageData.class.getClassLoader());
        this.rankingPage = in.readParcelable(RankingPageData.class.getClassLoader());
        this.friendsRankingPage = in.readParcelable(RankingPageData.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.statsPage, flags);
        dest.writeParcelable(this.rankingPage, flags);
        dest.writeParcelable(this.friendsRankingPage, flags);
    }

    /**
     * Required by the Parcelable contract; getParcelable in StatsActivity.onCreate rebuilds the
     * object through it.
     */
    public static final Parcelable.Creator<StatsAndRankingsData> CREATOR = new Parcelable.Creator<StatsAndRankingsData>() {
        public StatsAndRankingsData createFromParcel(Parcel source) {
            return new StatsAndRankingsData(source);
        }

        public StatsAndRankingsData[] newArray(int size) {
            return new StatsAndRankingsData[size];
        }
    };

}

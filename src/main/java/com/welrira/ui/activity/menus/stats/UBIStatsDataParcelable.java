/*
 * Holds one stats response as parcelable data: three texts and four page objects converted from
 * protocol types, so the activity can keep it in saved state. The page list is not parcelled; both
 * constructors rebuild it with buildPages from the page fields, so it always matches them.
 * writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.welrira.ui.activity.menus.stats;

import android.os.Parcel;
import android.os.Parcelable;

import com.welrira.Orange.R;
import com.welrira.net.protocol.objects.RankingEntry;
import com.welrira.net.protocol.objects.RewardsMessage;
import com.welrira.net.protocol.objects.TripsList;

import java.util.ArrayList;

public class UBIStatsDataParcelable implements Parcelable {
    /**
     * variant is read by showStats, while htmlInfo and rankingsInfo are read by
     * RegulationsRunnable.
     */
    final String variant;
    final String htmlInfo;
    final String rankingsInfo;

    private final UBIRecentTripsStatsPageParcelable recentTripsPage;
    private final UBIPeriodStatsPageParcelable periodPage;
    private final UBIPeriodStatsPageParcelable previousPeriodPage;
    private final UBIGetRewardPageParcelable rewardPage;

    /**
     * Derived from the page fields and ordered as the pager shows them.
     */
    final ArrayList<PageEntry> pages;

    public UBIStatsDataParcelable(String variant, String htmlInfo, String rankingsInfo, TripsList tripsPage, RankingEntry currentPeriodPage, RankingEntry previousPeriodPage, RewardsMessage rewardPage) {
        this.variant = variant;
        this.htmlInfo = htmlInfo;
        this.rankingsInfo = rankingsInfo;

        this.recentTripsPage = UBIRecentTripsStatsPageParcelable.fromProtocol(tripsPage);
        this.periodPage = UBIPeriodStatsPageParcelable.fromProtocol(currentPeriodPage);
        this.previousPeriodPage = UBIPeriodStatsPageParcelable.fromProtocol(previousPeriodPage);
        this.rewardPage = UBIGetRewardPageParcelable.fromProtocol(rewardPage);

        // Must run after the page fields are assigned, since buildPages reads them.
        this.pages = buildPages();
    }

    public static final Creator<UBIStatsDataParcelable> CREATOR = new Creator<UBIStatsDataParcelable>() {
        @Override
        public UBIStatsDataParcelable createFromParcel(Parcel in) {
            return new UBIStatsDataParcelable(in);
        }

        @Override
        public UBIStatsDataParcelable[] newArray(int size) {
            return new UBIStatsDataParcelable[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Order here must match the Parcel constructor: three strings, then trips, current period,
     * previous period and reward page.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.variant);
        dest.writeString(this.htmlInfo);
        dest.writeString(this.rankingsInfo);
        dest.writeParcelable(this.recentTripsPage, flags);
        dest.writeParcelable(this.periodPage, flags);
        dest.writeParcelable(this.previousPeriodPage, flags);
        dest.writeParcelable(this.rewardPage, flags);
    }

    protected UBIStatsDataParcelable(Parcel in) {
        this.variant = in.readString();
        this.htmlInfo = in.readString();
        this.rankingsInfo = in.readString();
        this.recentTripsPage = in.readParcelable(UBIRecentTripsStatsPageParcelable.class.getClassLoader());
        this.periodPage = in.readParcelable(UBIPeriodStatsPageParcelable.class.getClassLoader());
        this.previousPeriodPage = in.readParcelable(UBIPeriodStatsPageParcelable.class.getClassLoader());
        this.rewardPage = in.readParcelable(UBIGetRewardPageParcelable.class.getClassLoader());
        this.pages = buildPages();
    }

    /**
     * Compares the seven parcelled fields; pages is left out because it is derived from them.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof UBIStatsDataParcelable)) return false;

        UBIStatsDataParcelable that = (UBIStatsDataParcelable) o;

        if (htmlInfo != null ? !htmlInfo.equals(that.htmlInfo) : that.htmlInfo != null) return false;
        if (rankingsInfo != null ? !rankingsInfo.equals(that.rankingsInfo) : that.rankingsInfo != null) return false;
        if (recentTripsPage != null ? !recentTripsPage.equals(that.recentTripsPage) : that.recentTripsPage != null)
            return false;
        if (periodPage != null ? !periodPage.equals(that.periodPage) : that.periodPage != null) return false;
        if (previousPeriodPage != null ? !previousPeriodPage.equals(that.previousPeriodPage) : that.previousPeriodPage != null)
            return false;
        if (rewardPage != null ? !rewardPage.equals(that.rewardPage) : that.rewardPage != null) return false;
        return !(variant != null ? !variant.equals(that.variant) : that.variant != null);
    }

    /**
     * Uses the same seven fields as equals, folded with factor 31 and 0 for null, so equal objects
     * hash alike.
     */
    @Override
    public int hashCode() {
        int result = htmlInfo != null ? htmlInfo.hashCode() : 0;
        result = 31 * result + (rankingsInfo != null ? rankingsInfo.hashCode() : 0);
        result = 31 * result + (recentTripsPage != null ? recentTripsPage.hashCode() : 0);
        result = 31 * result + (periodPage != null ? periodPage.hashCode() : 0);
        result = 31 * result + (previousPeriodPage != null ? previousPeriodPage.hashCode() : 0);
        result = 31 * result + (variant != null ? variant.hashCode() : 0);
        result = 31 * result + (rewardPage != null ? rewardPage.hashCode() : 0);
        return result;
    }

    /**
     * Leaves out variant and rankingsInfo.
     */
    @Override
    public String toString() {
        return "UBIStatsData {" +
                "htmlInfo='" + htmlInfo + '\'' +
                ", rewards=2131690282" +
                ", pages=" + recentTripsPage +
                ", " + periodPage +
                ", " + previousPeriodPage +
                ", " + rewardPage +
                '}';
    }

    // with a reward page only that page is shown, otherwise the trip and period pages
    private ArrayList buildPages() {
        final ArrayList<PageEntry> items = new ArrayList<PageEntry>();
        // Any non-null reward page replaces the other pages, giving a single entry.
        if (rewardPage != null) {
            items.add(new PageEntry(R.string.ubiCurrentPeriod, rewardPage));
        } else {
            // The recent trips and current period entries are added even when their page is null,
            // while the previous period needs a page: without a reward and with a previous period
            // the list is recent, current, previous, three entries.
            items.add(new PageEntry(R.string.ubiRecently, recentTripsPage));
            items.add(new PageEntry(R.string.ubiCurrentPeriod, periodPage));

            // The third argument true marks this entry highlighted, which the activity passes to
            // the page as "arg.ubi.distance.label".
            if (this.previousPeriodPage != null)
                items.add(new PageEntry(R.string.ubiPreviousPeriod, this.previousPeriodPage, true));
        }
        return items;
    }
}

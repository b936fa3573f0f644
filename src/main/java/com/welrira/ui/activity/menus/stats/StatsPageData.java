/*
 * Parcelable page holder for StatsPage items, built on AbstractPageData. It is created from an
 * IdentifierList, and when restored from a Parcel it passes StatsPage.class to the base
 * constructor along with the parcel.
 */
package com.welrira.ui.activity.menus.stats;

import android.os.Parcel;
import android.os.Parcelable;

import com.welrira.net.protocol.objects.IdentifierList;

public class StatsPageData extends AbstractPageData<StatsPage> implements Parcelable {
    public StatsPageData(IdentifierList identifiers) {
        super(identifiers);
    }

    protected StatsPageData(Parcel in) {
        super(in, StatsPage.class);
    }

    public static final Creator<StatsPageData> CREATOR = new Creator<StatsPageData>() {
        @Override
        public StatsPageData createFromParcel(Parcel in) {
            return new StatsPageData(in);
        }

        @Override
        public StatsPageData[] newArray(int size) {
            return new StatsPageData[size];
        }
    };
}

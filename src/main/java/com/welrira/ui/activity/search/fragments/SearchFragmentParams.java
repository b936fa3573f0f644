/*
 * Carries a free-search query, a list of point items and an auto-refresh flag across a Parcel.
 * writeToParcel and the private constructor must handle the fields in the same order: query, point
 * array, then one flag byte. A null point list is written as a null array and read back as null. A
 * non-null list comes back as a new ArrayList. reset clears the query and the flag but keeps the
 * points.
 */
package com.welrira.ui.activity.search.fragments;

import android.os.Parcel;
import android.os.Parcelable;

import com.welrira.ui.utils.PointListItem;
import com.welrira.utils.freesearch.QueryParams;

import java.util.ArrayList;
import java.util.List;

public final class SearchFragmentParams implements Parcelable {
    public QueryParams queryParams;
    public List <PointListItem> points;
    public boolean autoRefresh;

    public static final Parcelable.Creator <SearchFragmentParams> CREATOR = new Creator <SearchFragmentParams>() {

        @Override
        public SearchFragmentParams createFromParcel(Parcel src) {
            return new SearchFragmentParams(src);
        }

        @Override
        public SearchFragmentParams[] newArray(int size) {
            return new SearchFragmentParams[size];
        }
    };

    public void reset() {
        autoRefresh = false;
        queryParams = null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(queryParams, flags);
        // The list is written as an array because Parcel has no direct way to write a typed list
        // of Parcelables.
        dest.writeParcelableArray(points != null ? points.toArray(new PointListItem[points.size()]) : null, flags);
        dest.writeByte((byte)(autoRefresh ? 1 : 0));
    }

    private SearchFragmentParams(Parcel src) {
        queryParams = src.readParcelable(QueryParams.class.getClassLoader());

        Parcelable[] items = src.readParcelableArray(PointListItem.class.getClassLoader());
        if (items != null) {
            points = new ArrayList <PointListItem>();

            for (Parcelable p : items) {
                points.add((PointListItem)p);
            }
        }

        // Any non-zero byte reads back as true; writeToParcel writes 1 for true and 0 for false.
        autoRefresh = src.readByte() != 0;
    }

    public SearchFragmentParams() {
    }
}

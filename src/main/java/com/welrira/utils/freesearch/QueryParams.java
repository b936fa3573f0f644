/*
 * Holds a search request, made of query text plus an optional shortcut location, favorite
 * reference and route token, in final fields so it can pass between Android components as a
 * Parcelable. Each non-string part is written as a DataChunkParcelable and read back by the
 * private Parcel constructor in the same order. equals and hashCode cover all four fields and
 * allow null in any of them.
 */
package com.welrira.utils.freesearch;

import android.os.Parcel;
import android.os.Parcelable;

import com.welrira.logging.DebugLog;
import com.welrira.search.results.Shortcut;
import com.welrira.model.storage.BagHolder;
import com.welrira.net.protocol.objects.FavoriteLocation;
import com.welrira.net.protocol.objects.RouteToken;
import com.welrira.utils.DataChunkParcelable;

import static com.welrira.utils.GeoUtils.equalsNullSafe;

public class QueryParams implements Parcelable {
  public final String query;
  public final Shortcut location;
  public final FavoriteLocation reference;
  public final RouteToken routeToken;

  /**
   * Android uses CREATOR to rebuild instances from a Parcel and to allocate typed arrays.
   */
  public static final Parcelable.Creator<QueryParams> CREATOR = new Parcelable.Creator<QueryParams>() {
    public QueryParams createFromParcel(Parcel in) {
      return new QueryParams(in);
    }

    public QueryParams[] newArray(int size) {
      return new QueryParams[size];
    }
  };

  public QueryParams(String query) {
    this(query, null, null, null);
  }

  public QueryParams(String query, Shortcut location, FavoriteLocation reference, RouteToken routeToken) {
    this.query = query;
    this.location = location;
    this.reference = reference;
    this.routeToken = routeToken;
  }

  /**
   * Fields must be read in the exact order writeToParcel writes them: query, location, reference,
   * routeToken.
   */
  private QueryParams(Parcel in) {
    query = in.readString();
    BagHolder locationBag = DataChunkParcelable.readFromParcel(in);
    // A missing location chunk yields a null location instead of an empty Shortcut.
    location = locationBag != null ? new Shortcut(locationBag.getBag()) : null;
    // The chunk read here, which may be null, goes straight to fromStorage, and the same holds for
    // routeToken.
    reference = FavoriteLocation.fromStorage(DataChunkParcelable.readFromParcel(in));
    routeToken = RouteToken.fromStorage(DataChunkParcelable.readFromParcel(in));
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(query);
    // Flags pass through to each nested chunk. Changing this order needs the same change in the
    // Parcel constructor.
    dest.writeParcelable(DataChunkParcelable.fromBuilder(location), flags);
    dest.writeParcelable(DataChunkParcelable.fromBuilder(reference), flags);
    dest.writeParcelable(DataChunkParcelable.fromBuilder(routeToken), flags);
  }

  @Override
  public int describeContents() {
    // No file descriptors are written, so no content flags are reported.
    return 0;
  }

  @Override
  public String toString() {
    if(DebugLog.isEnabled()) {
      return super.toString();
    }
    return super.toString();
  }

  @Override
  public boolean equals(Object o) {
    if(this == o) {
      return true;
    }
    if(!(o instanceof QueryParams)) {
      return false;
    }

    QueryParams that = (QueryParams) o;

    // Each field is compared with equalsNullSafe, so two null values count as equal.
    if(!equalsNullSafe(query, that.query)) {
      return false;
    }
    if(!equalsNullSafe(location, that.location)) {
      return false;
    }
    if(!equalsNullSafe(reference, that.reference)) {
      return false;
    }
    if(!equalsNullSafe(routeToken, that.routeToken)) {
      return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    // Uses the 31-multiplier scheme over the same fields that equals compares. For query "a" with
    // the rest null, the steps give 97, 3007, 93217 and then 2889727.
    int result = query != null ? query.hashCode() : 0;
    result = 31 * result + (location != null ? location.hashCode() : 0);
    result = 31 * result + (reference != null ? reference.hashCode() : 0);
    result = 31 * result + (routeToken != null ? routeToken.hashCode() : 0);
    return result;
  }
}

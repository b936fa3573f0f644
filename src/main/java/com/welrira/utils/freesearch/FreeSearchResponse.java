/*
 * Turns the keyed chunks of a free-search reply into list rows. Through the bufferValue hook of
 * SkippingPacketHandler, each PropertyBag becomes a group header, landmark or place PointListItem,
 * appended to pointItems in arrival order. Distances are measured from the origin when one is
 * given.
 */
package com.welrira.utils.freesearch;

import android.content.Context;

import com.pellevio.geom.FPSphericalProjection;
import com.welrira.search.results.Place;
import com.welrira.search.results.PlaceGroup;
import com.welrira.search.results.SearchResult;
import com.welrira.model.storage.PropertyBag;
import com.welrira.net.protocol.MessageListener;
import com.welrira.net.protocol.SkippingPacketHandler;
import com.welrira.net.protocol.objects.LocationInfo;
import com.welrira.net.protocol.objects.PlaceDescriptor;
import com.welrira.net.protocol.objects.Waypoint;
import com.welrira.services.core.logs.ClientEventLogger;
import com.welrira.services.core.logs.LogCategory;
import com.welrira.ui.graphics.icons.IconStoreKind;
import com.welrira.ui.utils.PointListItem;
import com.welrira.ui.utils.PointListItemFactory;
import com.welrira.utils.Formatter;

import java.util.ArrayList;

public class FreeSearchResponse extends SkippingPacketHandler {

  public static final String TAG = FreeSearchResponse.class.getSimpleName();
  private final PointListItemFactory iconLoader;
  public ArrayList<PointListItem> pointItems;
  private final LocationInfo origin;

  public FreeSearchResponse(MessageListener listener, Context context, LocationInfo origin) {
    super(listener);
    this.pointItems = new ArrayList<PointListItem>();
    this.iconLoader = new PointListItemFactory(context);
    this.origin = origin;
  }

  @Override
  protected final int getMessageType() {
    // The fallback in bufferValue compares chunk keys against this same value written in hex.
    return 131081;
  }

  @Override
  protected final void bufferValue(String key, PropertyBag object) {
    // Matching is by prefix, so any suffix after group, landmark or place is accepted.
    if(key.startsWith("group")) {
      PlaceGroup placeGroup = new PlaceGroup(object);
      // Group headers get drawable keys from the group icon id and the additional icon id, but no
      // waypoint or distance.
      pointItems.add(new PointListItem(Formatter.nullToEmpty(placeGroup.name), null,
          null, PointListItemFactory.toDrawableKey(placeGroup.groupIconId, IconStoreKind.RESULT_GROUP),
          null, PointListItemFactory.toDrawableKey(placeGroup.additionalIconId, IconStoreKind.RESULT_GROUP),
          true, PointListItem.ItemType.DEFAULT));
    } else if(key.startsWith("landmark")) {
      SearchResult result = new SearchResult(object);
      pointItems.add(iconLoader.fromMapItem(result, new Waypoint(result.location), distanceTo(result)));
    } else if(key.startsWith("place")) {
      Place place = new Place(object);
      // Places are wrapped in a PlaceDescriptor so the waypoint keeps name, type, id, category and
      // provider data, not only the location used for landmarks.
      Waypoint waypoint = new Waypoint(new PlaceDescriptor(place.name, place.placeType, new Long(place.id), place.category, place.location, place.providerData), null);
      pointItems.add(iconLoader.fromMapItem(place, waypoint, distanceTo(place)));
    } else {
      // A key equal to the message type in hex is logged as an empty result, and any other key as
      // an ignored chunk.
      if(key.equals(Integer.toHexString(131081))) {
        ClientEventLogger.getInstance().log(LogCategory.SEARCH, TAG,
            "No results found: %s %s", key, object);
      } else {
        ClientEventLogger.getInstance().log(LogCategory.SEARCH, TAG,
            "Chunk ignored: %s", key);
      }
    }
  }

  private double distanceTo(SearchResult result) {
    // With no origin, the distance carried in the result is used instead of a spherical
    // approximation from the origin.
    return origin != null ? FPSphericalProjection.distanceApproximated(origin.location, result.location.getLocation()) : result.distance;
  }
}
